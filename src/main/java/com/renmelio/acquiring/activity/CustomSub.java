/*
 * Static helpers that inflate property rows into a holder layout and bind each row's widget to a
 * Param, so later code can read values and focus fields through that Param. addProperty and
 * addAccountProperty also attach text listeners that color the input against a mask and copy the
 * typed text into the Param. addCustomHolder returns an inner holder, which addAccountProperty
 * later clears and refills for a chosen Item. addAccountProperty reads and writes deposit-number
 * fields on the activity, so that activity must be a CustomParams.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.data.Item;
import com.renmelio.acquiring.data.Param;
import com.renmelio.log.terminal.CustomLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomSub {
	private static int firstAction = -1;
	private static int secondAction = -1;
	/**
	 * Only the caption and the Button reference are set here; content and index are not read. The
	 * row is added only when a holder is given, but the Button is stored in param either way.
	 */
	public static void addButtonProperty(Activity activity, LinearLayout masterHolder, ArrayList<String> content, int index, final Param param){
		View child = activity.getLayoutInflater().inflate(R.layout.spinner_item, null);
		TextView lblPropName = (TextView)child.findViewById(R.id.lblPropName);
		if (lblPropName != null){
			lblPropName.setText(param.getCaption());
		}
		param.setButton((Button)child.findViewById(R.id.spin));
		if(masterHolder != null){
			masterHolder.addView(child);
		}
		
	}
	
	public static void addProperty(Activity activity, LinearLayout masterHolder, final Param param) {
		View child = activity.getLayoutInflater().inflate(R.layout.edit_property, null);
		TextView lblPropName = (TextView)child.findViewById(R.id.lblPropName);
		TextView lblPropHint = (TextView)child.findViewById(R.id.lblPropHint);
		// Without a caption, the name label is hidden rather than left blank.
		if(param.getCaption() != null && lblPropName != null) {
			lblPropName.setText(param.getCaption());
		} else if (lblPropName != null) {
			lblPropName.setVisibility(View.GONE);
		}
		final EditText edt = (EditText)child.findViewById(R.id.edtFake);
		edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edt.setInputType(InputType.TYPE_CLASS_TEXT);
		// Without a hint, the label shows the parameter's readable name instead.
		if (param.getHint() != null){
			lblPropHint.setText(param.getHint());
		} else {
			lblPropHint.setText(param.getReadableName());
		}
		param.setEdt(edt);
		
		// With a mask, every non-empty text is copied into param whether it matches or not; only
		// the color signals a mismatch, turning red when no added characters could make it match.
		// An emptied field is not copied, so param keeps its last non-empty text.
		if(param.getMask() != null) {
			final Pattern pattern = Pattern.compile(param.getMask());
			edt.addTextChangedListener(new TextWatcher() {
				@Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            }
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }
	            @Override
	            public void afterTextChanged(Editable s) {
	            	String txt = s.toString();
	                Matcher matcher = pattern.matcher(txt);
	                if (txt.length() > 0) {
	                	if (!matcher.matches()) {
	                		if (!matcher.hitEnd()) {
	                			edt.setTextColor(Color.RED);
	                			param.setValue(txt);
	                		} else {
	                			edt.setTextColor(Color.BLACK);
	                			param.setValue(txt);
	                		}
	                	} else {
	                		edt.setTextColor(Color.BLACK);
	                		param.setValue(txt);
	                	}
	                }
	            }
			});
		} else {
			// Without a mask, every change is copied straight into param, including an empty
			// field.
			edt.addTextChangedListener(new TextWatcher() {
				@Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            }
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }
	            @Override
	            public void afterTextChanged(Editable s) {
	            	String txt = s.toString();
	                param.setValue(txt);
	            }
			});
		}
		
		masterHolder.addView(child);
	}
	
	/**
	 * Returns the inner RelativeLayout so a later addAccountProperty call can fill it; the caller
	 * must keep that reference.
	 */
	public static RelativeLayout addCustomHolder(Activity activity, LinearLayout masterHolder, Param param) {
		RelativeLayout result = null;
		View child = activity.getLayoutInflater().inflate(R.layout.custom_property, null);
		TextView lblPropName = (TextView)child.findViewById(R.id.lblPropName);
		lblPropName.setText(param.getCaption());
		result = (RelativeLayout)child.findViewById(R.id.layCustomPropertyHolder);
		masterHolder.addView(child);
		return result;
	}
	
	/**
	 * Each call rebuilds the holder from scratch and resets param's value to null, so nothing from
	 * a previous Item survives.
	 */
	public static void addAccountProperty(Activity activity, RelativeLayout customHolder, final Item item, final Param param) {
		if (customHolder != null) {
			customHolder.removeAllViews();
			if (param != null) {
				param.setValue(null);
			}
			
			View child = activity.getLayoutInflater().inflate(R.layout.account_property, null);
			
			TextView lblAccYellow = (TextView)child.findViewById(R.id.lblAccYellow);
			TextView lblAccBlue = (TextView)child.findViewById(R.id.lblAccBlue);
			TextView lblAccGray = (TextView)child.findViewById(R.id.lblAccGray);
			TextView lblVzr = (TextView)child.findViewById(R.id.lblVzr);
			
			final EditText edt = (EditText)child.findViewById(R.id.edtAcc);
			if (param != null) {
				param.setEdt(edt);
			}
			
			edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			edt.setInputType(InputType.TYPE_CLASS_TEXT);
	
			// Red text is not copied here: param keeps its previous value, which is null right
			// after the reset, until the text matches or is still a possible prefix of a match.
			if (item.getMask() != null && param != null) {
				param.setMask(item.getMask());
				final Pattern pattern = Pattern.compile(item.getMask());
				edt.addTextChangedListener(new TextWatcher() {
					@Override
		            public void onTextChanged(CharSequence s, int start, int before, int count) {
		            }
		            @Override
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		            }
		            @Override
		            public void afterTextChanged(Editable s) {
		                String txt = s.toString();
		                Matcher matcher = pattern.matcher(txt);
		                if (txt.length() > 0) {
		                	if (!matcher.matches()) {
		                		if (!matcher.hitEnd()) {
		                			edt.setTextColor(Color.RED);
		                		} else {
		                			edt.setTextColor(Color.BLACK);
		                			param.setValue(txt);
		                		}
		                	} else {
		                		edt.setTextColor(Color.BLACK);
		                		param.setValue(txt);
		                	}
		                }
		            }
				});
			}
			
			//VZR
			if (item.getType().equals("\u0412\u0417\u0420")) {
				// CODE_VZR is shown only for the matching item type and only when it is set; other
				// types blank the label.
				if (CustomParams.CODE_VZR != null) {
					lblVzr.setText(CustomParams.CODE_VZR);
				}
			} else {
				lblVzr.setText("");
			}
			
			//YELLOW
			if (item.getLenDepNum() > 0) {
				// Both branches cast the activity to CustomParams. The label shows at most the
				// last lenDepNum characters of the original deposit number and records them in
				// depNumSaved: "123456" with length 4 gives begin 6, end 2 and "3456". A length
				// that covers the whole number uses it unchanged, and a null number leaves
				// depNumSaved empty with the label hidden.
				CustomParams activityCustomParams = (CustomParams)activity;
				String activityDepNum = activityCustomParams.depNumOriginal;
				CustomLog.d("ekv", "!!! Custom subs DEP_NUM :" + activityDepNum);
				if (activityDepNum != null) {
					if (item.getLenDepNum() >= activityDepNum.length()) {
						activityCustomParams.depNumSaved = activityDepNum;
						lblAccYellow.setText(activityDepNum);
					} else {
						int begin = activityDepNum.length(), end = activityDepNum.length() - item.getLenDepNum();
						if (end < 0) {
							end = 0;
						}
						activityCustomParams.depNumSaved = activityDepNum.substring(end, begin); 
						lblAccYellow.setText(activityCustomParams.depNumSaved);
					}
				} else {
					activityCustomParams.depNumSaved = "";
					lblAccYellow.setVisibility(View.GONE);
				}
			} else {
				((CustomParams)activity).depNumSaved = "";
				lblAccYellow.setVisibility(View.GONE);
			}
			
			// BLUE
			if (item.getFixNum() != null && item.getFixNum().length() > 0) {
				// The fixed number is shown as given and hidden when it is null or empty.
				lblAccBlue.setText(item.getFixNum());
			} else {
				lblAccBlue.setVisibility(View.GONE);
			}
			
			// GRAY
			if (item.isYear()) {
				// Only the last digit of the current calendar year is shown, so a year ending in 7
				// shows 7.
				Calendar cal = Calendar.getInstance();
				
				String year = Integer.toString(cal.get(Calendar.YEAR));
				if (year != null) {
					if(year.length() > 0) {
						lblAccGray.setText(year.substring(year.length() - 1, year.length()));
					}
				}
			} else {
				lblAccGray.setVisibility(View.GONE);
			}
			
			customHolder.addView(child);
		}
	}
}
