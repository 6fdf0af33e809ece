/*
 * Shows a cancelable full-screen list of strings. The two constructors route taps differently. The
 * first requires the Context to be a CustomParams and forwards the tapped position while the
 * dialog stays open. The second dismisses the dialog first, then chooses a CustomParamsRsb update
 * based on the list size.
 */
package com.renmelio.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.CustomParams;
import com.renmelio.acquiring.activity.CustomParamsRsb;

import java.util.ArrayList;

public class DialogSpisok extends Dialog {

	private int positionInt;
	private CustomParams customParams;
	private ArrayAdapter<String> arrayAdapter;
	private Context context;
	private ArrayList<String> reflection;
	private DialogSpisok dialog;
	ListView list;
	
	public DialogSpisok(final Context context,final ArrayList<String> reflection) {
		super(context,R.style.transpanentDialog);
		// Throws ClassCastException at construction if the context is not a CustomParams.
		customParams=(CustomParams)context;
		this.context=context;
		this.reflection=reflection;
		dialog=this;
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		setContentView(R.layout.spisok_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		list =(ListView)findViewById(R.id.list);
		arrayAdapter= new ArrayAdapter<String>(context, R.layout.list_item, R.id.strahovka_type, reflection);
		list.setAdapter(arrayAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				customParams.updateOperation( position);
			}
		});
	}

	public DialogSpisok(final Context context,final ArrayList<String> reflection, boolean r) {
		super(context,R.style.transpanentDialog);
		this.context=context;
		this.reflection=reflection;
		dialog=this;
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		setContentView(R.layout.spisok_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		list =(ListView)findViewById(R.id.list);
		arrayAdapter= new ArrayAdapter<String>(context, R.layout.list_item, R.id.strahovka_type, reflection);
		list.setAdapter(arrayAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// A 3-item list updates the currency and a 5-item list updates the period; any
				// other size, or another context type, only dismisses.
				if(context instanceof CustomParamsRsb) {
					if (reflection.size() == 3) {
						((CustomParamsRsb) context).updateCurrency(position);
					} else if (reflection.size() == 5) {
						((CustomParamsRsb) context).updatePeriodic(position);
					}
				}
			}
		});
	}


}
