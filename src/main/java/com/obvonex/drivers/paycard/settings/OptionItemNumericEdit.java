/*
 * Numeric option kept as a plain string that starts empty; values pass through both accessor pairs
 * unchanged, with no digit check or parsing.
 */
package com.obvonex.drivers.paycard.settings;

public class OptionItemNumericEdit extends OptionItem
{
	private String edit = "";

	public OptionItemNumericEdit(String name, String text, String textHint)
	{
		super(name, text, textHint);
		type = itemType.itNumericEdit;
	}

	public String getEdit()
	{
		return edit;
	}

	public void setEdit(String value)
	{
		edit = value;
	}

	@Override
	public String getValueAsString()
	{
		return edit;
	}

	@Override
	public void setValueAsString(String value)
	{
		edit = value;
	}
}
