/*
 * Shows a full-screen, non-cancelable dialog that lists devices from a QposDeviceAdapter. The
 * caller supplies the item-click handling, either in the constructor or later through
 * setOnItemClickListener. A null adapter or null listener is skipped rather than set.
 */
package com.renmelio.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.adapter.QposDeviceAdapter;

public class QposDialogList extends Dialog {


	private TextView lblTitle;
	private ListView list;
	private QposDialogList dialog;


	public QposDialogList(Context context, QposDeviceAdapter qposDeviceAdapter, AdapterView.OnItemClickListener onItemClickListener) {
		super(context, R.style.transpanentDialog);
		dialog=this;
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		setContentView(R.layout.custom_dialog_list);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The title is shown in the view with id lblMessage.
		lblTitle = (TextView) findViewById(R.id.lblMessage);
		list=(ListView)findViewById(R.id.list);
		if(qposDeviceAdapter!=null){
			list.setAdapter(qposDeviceAdapter);
		}
		if(onItemClickListener!=null){
			list.setOnItemClickListener(onItemClickListener);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		if(list!=null){
			list.setOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * Calls with a String argument land here rather than in Dialog's setTitle, so the text goes
	 * into the layout label and not the window title.
	 */
	public void setTitle(String title) {
		if(lblTitle!=null){
			lblTitle.setText(title);
		}
	}
}
