/*
 * Base of one settings entry: name, label and hint are fixed at construction, while each subclass
 * supplies its kind and reads and writes its value as a string.
 */
package com.obvonex.drivers.fptr.settings;

public abstract class OptionItem {

	public static enum itemType {itNone, itHeader, itDevice, itLineEdit, itNumericEdit, itCheckBox, itSpinner, itDateEdit};

	protected itemType		type;
	private String			name;
	private String			text;
	private String			textHint;

	public OptionItem(String name, String text, String textHint) {
		this.name = name;
		// Stays itNone unless a subclass assigns type, as this class has no setter.
		this.type = itemType.itNone;
		this.text = text;
		this.textHint = textHint;
	}

	public itemType getModelType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getTextHint() {
		return textHint;
	}

	public String getName() {
		return name;
	}

	public abstract String getValueAsString();
	public abstract void setValueAsString(String s);

	/**
	 * Reports no change unless a subclass overrides it.
	 */
	public boolean isValueChanged() {
		return false;
	}
}
