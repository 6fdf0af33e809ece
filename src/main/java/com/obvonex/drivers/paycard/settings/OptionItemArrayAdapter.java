/*
 * Builds the settings list rows from OptionItem objects. The item's type tag picks each row's
 * layout, the caption and hint are filled in, and the editors are wired so that user changes are
 * written straight back into the item. The activity later reads values from those same items, so
 * the items, not the views, hold the current state.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.List;

public class OptionItemArrayAdapter extends ArrayAdapter<OptionItem> {

	private final Activity activity;
	private final List<OptionItem> list;

	public OptionItemArrayAdapter(Activity activity, List<OptionItem> list) {
		// getView below inflates its own layouts, so this row layout is not used for list rows.
		super(activity, res.get(activity, "fptr_option_item_text", "layout"), list);
		this.activity = activity;
		this.list = list;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int layID;
		// Items tagged itNone or itCheckBox get the plain text layout and no editor wiring below.
		switch (list.get(position).getModelType()) {
			case itSpinner:
				layID = res.get(activity, "paycard_option_item_spinner", "layout");
				break;
			case itNumericEdit:
				layID = res.get(activity, "paycard_option_item_numeric_edit", "layout");
				break;
			case itMultilineTextEdit:
				layID = res.get(activity, "paycard_option_item_multiline_text_edit", "layout");
				break;
			default:
				layID = res.get(activity, "paycard_option_item_text", "layout");
		}

		// A new row is inflated on each call and the recycled view argument is not reused, so the
		// listeners are attached only to fresh views.
		View rowView = inflater.inflate(layID, parent, false);

		final TextView textView = (TextView) rowView.findViewById(res.get(activity, "text", "id"));
		TextView textHintView = (TextView) rowView.findViewById(res.get(activity, "textHint", "id"));

		textView.setText(list.get(position).getText());
		textHintView.setText(list.get(position).getTextHint());

		switch (this.list.get(position).getModelType()) {
			case itSpinner: {
				final OptionItemSpinner pos = (OptionItemSpinner)this.list.get(position);
				Spinner spinnerView = (Spinner) rowView.findViewById(res.get(activity, "spinner", "id"));
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.activity,
						android.R.layout.simple_spinner_item, pos.getValues());
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerView.setAdapter(adapter);
				spinnerView.setPrompt(pos.getPrompt());
				spinnerView.setSelection(pos.getSelectedItem());
				spinnerView.setOnItemSelectedListener(new OnItemSelectedListener() {
					// This position parameter shadows the row position. It is the index into the
					// spinner's strings and is stored as selectedItem.
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						pos.setSelectedItem(position);
					}
					public void onNothingSelected(AdapterView<?> parent) {
						// With an index of -1, getValueAsString falls back to 0.
						pos.setSelectedItem(-1);
					}
				});
				break;
			}
			case itNumericEdit: {
				final OptionItemNumericEdit pos = (OptionItemNumericEdit)this.list.get(position);
				EditText textView1 = (EditText) rowView.findViewById(res.get(activity, "edit", "id"));
				textView1.setText(pos.getEdit());
				// The tag lets the focus listener reach the item through the view alone.
				textView1.setTag(pos);
				textView1.setOnEditorActionListener(new OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Done hides the keyboard and clears focus, which fires the focus listener
						// below and stores the text again. Returning true for every action
						// consumes it, so the editor's default handling never runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							v.clearFocus();
						}
						return true;
					}
				});
				textView1.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					public void afterTextChanged(Editable s) {
						// Each change copies the whole text into the item, so the item stays
						// current even if focus never leaves the field.
						pos.setEdit(s.toString());
					}
				});
				textView1.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						EditText editText = (EditText) v;
						// Edits reach the item as they are typed and again when the field loses focus.
						if (!hasFocus) {
							  ((OptionItemNumericEdit)v.getTag()).setEdit(editText.getText().toString());
						}
					}
				});
				break;
			}
			case itMultilineTextEdit: {
				final OptionItemMultilineTextEdit pos = (OptionItemMultilineTextEdit)this.list.get(position);
				EditText textView1 = (EditText) rowView.findViewById(res.get(activity, "edit", "id"));
				// Unlike the numeric row, this one gets no editor action listener.
				textView1.setText(pos.getEdit());
				textView1.setTag(pos);
				// There is no Done handler for multiline text, so the value is saved as it is typed
				// and when focus is lost.
				textView1.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					public void afterTextChanged(Editable s) {
						pos.setEdit(s.toString());
					}
				});
				textView1.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						EditText editText = (EditText) v;
						if (!hasFocus) {
							  ((OptionItemMultilineTextEdit)v.getTag()).setEdit(editText.getText().toString());
						}
					}
				});
			}
		}

		return rowView;
	}

}
