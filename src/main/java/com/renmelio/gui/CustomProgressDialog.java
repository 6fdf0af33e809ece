/*
 * Shows a full-screen, non-cancelable progress dialog with a message label. The dialog also acts
 * as the ResponseController and PaymentMobileResponse, so payment code can show or hide its
 * NFC-off and cancel-request buttons. Both buttons are wired through MasterForm.OnClick. The
 * cancel button's action is only set once setRequestMobile supplies a RequestMobile.
 */
package com.renmelio.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.payment.mobile.interfaces.PaymentMobileResponse;
import com.renmelio.acquiring.payment.mobile.interfaces.RequestMobile;
import com.renmelio.gui.processing.DialogTimeOut;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.interfaces.actvity.RunnableController;

public class CustomProgressDialog extends Dialog implements ResponseController , PaymentMobileResponse {

	Context context;
	String message="";
	CustomProgressDialog dialog;
	private TextView lblMessage;
	private Button nfcOff;
	private Button  buttonCancelRequest;
	

	public CustomProgressDialog(Context context) {
		super(context,R.style.transpanentDialog);
		dialog=this;
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		setContentView(R.layout.custom_progress);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		lblMessage=(TextView)findViewById(R.id.lblMessage);
		nfcOff=(Button)findViewById(R.id.nfcOff);
		buttonCancelRequest=(Button)findViewById(R.id.buttonCancelRequest);
		// The RunnableController is created with this dialog before its static disableContactLess
		// runnable is read and attached to the NFC-off button.
		new RunnableController(this);
		Runnable runnable = RunnableController.disableContactLess;
		new MasterForm.OnClick(nfcOff,runnable,false);
	}

	/**
	 * The message is stored even when the label is missing.
	 */
	public void setMessage(String message){
		this.message=message;
		if(lblMessage!=null){
			lblMessage.setText(message);
		}
	}

	@Override
	public void viewButtonNoNfc(boolean b){
		// Shows the button only when both the config flag and the argument are true; otherwise its
		// visibility is left as it was.
		if(Config.disableContactLess&&b){
			nfcOff.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void hideButtonNoNfc(){
		nfcOff.setVisibility(View.GONE);
	}
	@Override
	public void viewButtonCancel(){
		buttonCancelRequest.setVisibility(View.VISIBLE);
	}
	@Override
	public void hideButtonCancel(){
		buttonCancelRequest.setVisibility(View.GONE);
	}
	@Override
	public void setRequestMobile(final RequestMobile requestMobile){
		// Each call registers a new touch handler on the button, so the most recent RequestMobile
		// is the one that receives the reversal request.
		new MasterForm.OnClick(buttonCancelRequest,new Runnable(){
			@Override
			public void run() {
				requestMobile.requestReversalMobile(false);
			}
		},false);
	}
	@Override
	public void viewTimeOutError(Context context){
		// Posting to the main looper lets this be called from a background thread.
		new DialogTimeOut(context,new Handler(Looper.getMainLooper())).initDialog();
	}

	public ResponseController gerResponseController(){
		return this;
	}
}
