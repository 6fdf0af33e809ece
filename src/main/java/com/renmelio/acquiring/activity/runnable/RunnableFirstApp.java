/*
 * Builds the Runnable that picks the first screen after startup and replaces the given activity
 * with it. A single supported language is saved as the locale straight away. A registered device
 * goes to Login. Otherwise the flow opens LanguageChange when the "selectLanguage" flag is set and
 * more than one language exists, and else SelectBank or GetReader, depending on "selectBank".
 */
package com.renmelio.acquiring.activity.runnable;

import android.app.Activity;
import android.content.Intent;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.LanguageChange;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.SelectBank;
import com.renmelio.acquiring.network.response.objects.SupportLangs;

import java.util.ArrayList;

public class RunnableFirstApp {

	/**
	 * The screen the next one is started from; it is finished in run.
	 */
	private Activity activity;
	
	public RunnableFirstApp(Activity activity) {
		super();
		this.activity = activity;
	}

	public Runnable getRunnable(final boolean alreadyRegistered, final ArrayList<SupportLangs> supportLangs){
		
		return new Runnable() {
			public void run() {		
				// Exactly one language is saved without asking; a null or empty list saves
				// nothing.
				if(supportLangs!=null&&supportLangs.size()==1){/*если поддерживаемых языков несколько - будет выбор языка*/
					AcquiringApplication.saveLocate(supportLangs.get(0).getContent());
				}
				Intent intent;
				if(alreadyRegistered)/*Если устройство уже зарегистрировано - выбора языка не делаем*/
				{
					intent = new Intent(activity, BaseAppUtils.getExtendedClass(Login.class));
				}
				else
				{
					boolean isLanguagesExists = false; /*Проверяем несколько ли поддерживаемых языков вернул сервер*/
					if(supportLangs!=null&&supportLangs.size()>1) isLanguagesExists = true;
					
					if(BaseAppUtils.getBoolValue("selectLanguage")&&isLanguagesExists)				
					{
						intent = new Intent(activity, BaseAppUtils.getExtendedClass(LanguageChange.class)); //выбор языка		
						intent.putExtra("Language", true);
						intent.putExtra("com.renmelio.acquiring.activity.LanguageChange.supportLangs", supportLangs);
					}
					else
					{
						if(BaseAppUtils.getBoolValue("selectBank")) //если требуется выбор банка - переходим на экран выбора.
						{
							intent = new Intent(activity, BaseAppUtils.getExtendedClass(SelectBank.class)); //выбор банка
						}else{
							intent = new Intent(activity, BaseAppUtils.getExtendedClass(GetReader.class));
						}
					}
					// Put only on the unregistered paths; the Login intent carries no
					// SessionControl extra.
					intent.putExtra("SessionControl", false);
				}	
				activity.startActivity(intent);
				// Finishing after the start removes the launching screen, so Back does not return
				// to it.
				activity.finish();
			}
		};
	}
	
}
