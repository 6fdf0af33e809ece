/*
 * Boolean option kept in a field and exchanged as a string with the settings store.
 */
package com.obvonex.drivers.fptr.settings;

// Настройка, отображаемая в виде флажка; в настройках хранится как "1" или "0"
public class OptionItemCheckbox extends OptionItem
{
	private boolean checked;

	public OptionItemCheckbox(String name, String text, String textHint)
	{
		super(name, text, textHint);
		type = itemType.itCheckBox;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean value)
	{
		checked = value;
	}

	@Override
	public String getValueAsString()
	{
		return checked ? "1" : "0";
	}

	@Override
	public void setValueAsString(String value)
	{
		// Only "1" or "true" in any letter case turn it on, so "TRUE" gives true. Anything else
		// turns it off, including "yes" and null.
		checked = "1".equals(value) || "true".equalsIgnoreCase(value);
	}
}
