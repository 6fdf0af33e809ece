package com.obvonex.drivers.fptr.settings;

import android.content.Context;

// Идентификатор ресурса приложения по имени и типу ("layout", "id", "anim", "menu")
public class res
{
	public static int get(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
