/*
 * Builds the rows of a settings list from OptionItem objects, choosing a layout per item type and
 * binding each widget back to its item so user edits are written into the item at once. Each call
 * inflates a fresh row and fills the shared text and hint labels for all types except headers. It
 * then attaches type-specific listeners, which reach the item either through the widget's tag or
 * by capturing it directly. focusedPosition records the row the user last checked or focused.
 */
package com.obvonex.drivers.fptr.settings;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class OptionItemArrayAdapter extends ArrayAdapter<OptionItem> {
	private final Activity activity;
	private final List<OptionItem> list;
	/**
	 * Stays -1 until a row is focused or checked.
	 */
	private int focusedPosition = -1;
	
    public OptionItemArrayAdapter(Activity activity, List<OptionItem> list) {
        // The text layout passed to super is only the ArrayAdapter default; getView picks its own
        // layout per row.
        super(activity, res.get(activity, "fptr_option_item_text", "layout"), list);
        this.activity = activity;
        this.list = list;
    }
    
    public View getView(final int position, View rowView, ViewGroup parent) {  
    	LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    	int layout;
    	
    	// Types without a case of their own fall back to the plain text layout.
    	switch (list.get(position).getModelType()) {
    	case itDevice: layout = res.get(activity, "fptr_option_item_bluetooth_device", "layout");
    		break; 
    	case itHeader: layout = res.get(activity, "fptr_option_item_header", "layout");
			break;
    	case itLineEdit: layout = res.get(activity, "fptr_option_item_line_edit", "layout"); 
    		break;
    	case itNumericEdit: layout = res.get(activity, "fptr_option_item_numeric_edit", "layout"); 
    		break;
    	case itCheckBox: layout = res.get(activity, "fptr_option_item_checkbox", "layout"); 
    		break; 
    	case itSpinner: layout = res.get(activity, "fptr_option_item_spinner", "layout"); 
    		break;
    	case itDateEdit: layout = res.get(activity, "fptr_option_item_date_edit", "layout"); 
    		break;
    	default: layout = res.get(activity, "fptr_option_item_text", "layout"); 
    	}
    	
    	View view = inflater.inflate(layout, parent, false);
    	
    	TextView textView;
    	// Header layouts are not searched for text and hint views; they get only their header text
    	// below.
    	if (list.get(position).getModelType() != OptionItem.itemType.itHeader) {    		
    		textView = (TextView)view.findViewById(res.get(activity, "text", "id"));  
    		TextView textHintView = (TextView)view.findViewById(res.get(activity, "textHint", "id"));  
    		textView.setText(list.get(position).getText());
    		textHintView.setText(list.get(position).getTextHint());    		
    	}
    		
    	switch (list.get(position).getModelType()) {
    	case itHeader:
    	{
    		OptionItemHeader item = (OptionItemHeader)list.get(position);
    		// Headers get no click handlers and are not long-clickable.
    		view.setOnClickListener(null);
    		view.setOnLongClickListener(null);
    		view.setLongClickable(false);
    		textView = (TextView)view.findViewById(res.get(activity, "header", "id"));
    		textView.setText(item.getValueAsString());
    	}
    		break;
    	case itDevice:
    	{
    		OptionItemDevice item = (OptionItemDevice)list.get(position);
    		textView = (TextView)view.findViewById(res.get(activity, "textDevice", "id"));
    		textView.setText(item.getDeviceName());
    		
    		String addr = item.getDeviceAddr();
    		// The port is appended only when non-empty: address A with port 5555 shows "A:5555",
    		// and with an empty port just "A".
    		if (!item.getDevicePort().isEmpty()) {
    			addr += (":" + item.getDevicePort());
    		}
    		
    		textView = (TextView)view.findViewById(res.get(activity, "textDeviceAddr", "id"));
    		textView.setText(addr);    		
    	}
    		break;
    	case itCheckBox:
    	{
    		OptionItemCheckbox item = (OptionItemCheckbox)list.get(position);
    		CompoundButton checkBox = (CompoundButton)view.findViewById(res.get(activity, "checkBox", "id"));
    		checkBox.setChecked(item.isChecked());
    		// The item travels in the tag, so the listener updates the item bound to this
    		// checkbox.
    		checkBox.setTag(item);
    		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {        		
        		public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        			((OptionItemCheckbox)checkBox.getTag()).setChecked(isChecked);
        			focusedPosition = position;
        		}			
    		});
    	}
    		break;
    	case itNumericEdit:
    	{
    		OptionItemNumericEdit item = (OptionItemNumericEdit)list.get(position);
    		EditText numericEdit = (EditText)view.findViewById(res.get(activity, "numericedit", "id"));
    		numericEdit.setText(item.getEdit());
    		numericEdit.setTag(item);
    		// Done hides the keyboard and drops focus, which also triggers the focus listener's
    		// save; returning true consumes every editor action, not only Done.
    		numericEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	            if (actionId == EditorInfo.IME_ACTION_DONE) {
    	                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    	                v.clearFocus();
    	            }
    	            return true;
    	        }
    	    });
    		// Each change is copied into the item right away, so the value survives even if the
    		// row is rebuilt before focus is lost.
    		numericEdit.addTextChangedListener(new TextWatcher() {
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			}
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    			}
    			public void afterTextChanged(Editable s) {
    				item.setEdit(s.toString());
    			}
    		});
    		numericEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					EditText edit = (EditText)v;
					
					// The text is stored as it is typed and again on focus loss.
					if (!hasFocus) {
						((OptionItemNumericEdit)v.getTag()).setEdit(edit.getText().toString());
					}
					else {
						// Gaining focus records this row as the focused one.
						focusedPosition = position;
					}	
				}
			});
    	}
    		break;
    	case itLineEdit:
    	{
    		OptionItemLineEdit item = (OptionItemLineEdit)list.get(position);
    		// Wired the same way as the numeric edit, on the row's edit view.
    		EditText edit = (EditText)view.findViewById(res.get(activity, "edit", "id"));
    		edit.setText(item.getEdit());
    		edit.setTag(item);
    		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	            if (actionId == EditorInfo.IME_ACTION_DONE) {
    	                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    	                v.clearFocus();
    	            }
    	            return true;
    	        }
    	    });
    		edit.addTextChangedListener(new TextWatcher() {
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			}
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    			}
    			public void afterTextChanged(Editable s) {
    				item.setEdit(s.toString());
    			}
    		});
    		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					EditText edit = (EditText)v;
					
					if (!hasFocus) {
						((OptionItemLineEdit)v.getTag()).setEdit(edit.getText().toString());
					}
					else {
						focusedPosition = position;
					}	
				}
			});
    	}
    		break;
    	case itSpinner:
    	{		
    		final OptionItemSpinner item = (OptionItemSpinner)list.get(position);
    		Spinner spinner = (Spinner)view.findViewById(res.get(activity, "spinner", "id"));
    		
    		// Spinner entries come from the item's values, and the item's selected index is
    		// applied before the listener is attached.
    		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, item.getValues());
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			
			spinner.setAdapter(dataAdapter);
			spinner.setPrompt(item.getPrompt());
			spinner.setSelection(item.getSelectedItem());
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long id) {	
					// The item stores the selected index, not the text.
					item.setSelectedItem(position);
				}

				public void onNothingSelected(AdapterView<?> parent) {	
					// With nothing selected, the item stores -1.
					item.setSelectedItem(-1);
				}			
			});
    	}
    		break;
    	case itDateEdit:
    	{
    		OptionItemDateEdit item = (OptionItemDateEdit)list.get(position);
    		// The date is only displayed; this row gets no listener here, and the tag carries the
    		// item.
    		TextView dateView = (TextView)view.findViewById(res.get(activity, "txtDate", "id"));
    		dateView.setText(item.getEdit());    		
    		dateView.setTag(item);  
    	}
    		break;
		default:
			break;    		
    	}
        
        return view;  
    }	
}
