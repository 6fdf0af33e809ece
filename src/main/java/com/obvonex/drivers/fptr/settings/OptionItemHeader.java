/*
 * Header row type whose settings value is just its label text.
 */
package com.obvonex.drivers.fptr.settings;

// Заголовок группы настроек
public class OptionItemHeader extends OptionItem
{
	public OptionItemHeader(String name, String text, String textHint)
	{
		super(name, text, textHint);
		type = itemType.itHeader;
	}

	// Текст заголовка
	@Override
	public String getValueAsString()
	{
		return getText();
	}

	/**
	 * Loading a value has no effect, so the header always keeps its label.
	 */
	@Override
	public void setValueAsString(String value)
	{
	}
}
