/*
 * Spinner row model that pairs display strings with integer codes by index: the UI works with the
 * selected index, and the string form of the value is the code at that index. setValues must come
 * before the value methods.
 */
package com.obvonex.drivers.paycard.settings;

public class OptionItemSpinner extends OptionItem {

	private String	prompt;
	private String[] arrStrings;
	private int[] arrValues;
	private int selectedItem;

	public OptionItemSpinner(String name, String text, String textHint) {
		super(name, text, textHint);
		this.type = itemType.itSpinner;
	}

	public String[] getValues() {
		return arrStrings;
	}

	public void setValues(String[] arrStrings, int[] arrValues) {
		this.arrStrings = arrStrings;
		this.arrValues = arrValues;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int position) {
		selectedItem = position;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getValueAsString() {
		// With codes {8, 9}, index 1 gives 9, and an out-of-range index such as -1 gives 0.
		return String.valueOf((selectedItem >= 0 && selectedItem < arrValues.length) ? arrValues[selectedItem] : 0);
	}

	public void setValueAsString(String s) {
		try {
			// A null or unparsable string resets the index to 0, and a number with no matching
			// code leaves the index unchanged.
			int value = Integer.parseInt(s);
			for (int index=0; index<arrValues.length; index++) {
				if (arrValues[index] == value) {
					selectedItem = index;
					break;
				}
			}
		} catch (NumberFormatException e) {
			selectedItem = 0;
		}
	}
}
