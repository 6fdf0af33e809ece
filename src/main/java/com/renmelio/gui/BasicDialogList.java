/*
 * A full-screen list dialog that cannot be cancelled and shows a list of strings. Item clicks go
 * to the listener given to the constructor or to setOnItemClickListener. setTitle writes into the
 * layout's lblMessage view.
 */
package com.renmelio.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.R;

import java.util.ArrayList;

public class BasicDialogList extends Dialog {

	private Context context;
	private BasicDialogList dialog;
	
	private ListView list;
	
	private ArrayAdapter<String> arrayAdapter;
	private ArrayList<String> reflection;
	
	private AdapterView.OnItemClickListener clickListener;
	
	private int positionInt;
	private TextView lblTitle;
	
	public BasicDialogList(Context context, ArrayList<String> array , AdapterView.OnItemClickListener listener){
		 super(context, R.style.transpanentDialog);
			this.context = context;
			dialog=this;
			this.clickListener = listener;

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			setContentView(R.layout.custom_dialog_list);
			
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			
			
			lblTitle = (TextView) findViewById(R.id.lblMessage);
			list = (ListView) findViewById(R.id.list);
			// Each string is rendered in the strahovka_type TextView of list_item.
			arrayAdapter = new ArrayAdapter<String>(context,R.layout.list_item,R.id.strahovka_type, array);
			list.setAdapter(arrayAdapter);
			if (listener!=null){
				list.setOnItemClickListener(listener);
			}
		 
	}
	
	/**
	 * Replaces any listener set by the constructor; list is always assigned there, so the null
	 * check only guards a failed lookup.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		if(list!=null){
			list.setOnItemClickListener(listener);
		}
	}




	/**
	 * This overloads Dialog.setTitle for String arguments only; a CharSequence argument still
	 * resolves to the Dialog method.
	 */
	public void setTitle(String msg) {
		if (lblTitle!=null){
			lblTitle.setText(msg);
		}
	}
	
}
