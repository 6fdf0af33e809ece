/*
 * Asks for four digits of the card number in a full-screen dialog and passes them to the reader
 * controller it is given. OK checks the length, dismisses the dialog and calls panDiscovered for
 * the controller's concrete type. Cancel and close both finish the host activity. When
 * Config.managerVitrina is in CANCEL or RETURN mode, the constructor fills in the stored value and
 * runs OK at once.
 */
package com.renmelio.gui;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.EnumVitrina;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.gui.touch.element.DialogClose;
import com.renmelio.interfaces.ControllerEmvRed;
import com.renmelio.interfaces.ControllerEmvRoam2;
import com.renmelio.interfaces.ControllerEmvRoam750;
import com.renmelio.interfaces.ControllerPrototype;
import com.renmelio.interfaces.ControllerQpos;
import com.renmelio.interfaces.ControllerWisePad;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.util.DigitFilterUtil;

/**
 * Окно для ввода ПАН'а
 */
public class RoamPanDialog extends DialogClose {

	private Activity context;

	private RoamPanDialog dialog;

	private EditText edtPan;
	private Button btnCancel;
	private Button btnOk;

	public RoamPanDialog(final Activity context, final ControllerPrototype controllerPrototype) {

		super(context, R.style.transpanentDialog);
		this.context = context;
		dialog = this;

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		setContentView(R.layout.custom_dialog_edit_pan);

		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);

		edtPan = (EditText) findViewById(R.id.edtPan);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOk = (Button) findViewById(R.id.btnOk);

		// Input that is not exactly four characters shows an error and keeps the dialog open. A
		// controller of none of the listed types gets nothing after the dismiss.
		Runnable btnOkRunnable = new Runnable() {
			@Override
			public void run() {
				String pan = edtPan.getText().toString();
				if (pan == null || pan.length() != 4) {
					InternetReader.showBasicError( context, context.getString(R.string.pan_input_error));
					return;
				}

				dialog.dismiss();

				if (controllerPrototype instanceof ControllerEmvRoam750) {
					((ControllerEmvRoam750) controllerPrototype).panDiscovered(pan);
				} else if (controllerPrototype instanceof ControllerEmvRoam2) {
					((ControllerEmvRoam2) controllerPrototype).panDiscovered(pan);
				} else if (controllerPrototype instanceof ControllerWisePad) {
					((ControllerWisePad) controllerPrototype).panDiscovered(pan);
				} else if (controllerPrototype instanceof ControllerEmvRed) {
					((ControllerEmvRed) controllerPrototype).panDiscovered(pan);
				} else if (controllerPrototype instanceof ControllerQpos) {
					((ControllerQpos) controllerPrototype).panDiscovered(pan);
				} else if (controllerPrototype instanceof SpireControllerPrototype) {
					((SpireControllerPrototype) controllerPrototype).panDiscovered(pan, context);
				}
			}
		};

		new MasterForm.OnClick(btnCancel, new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				context.finish();
			}
		});
		new MasterForm.OnClick(btnOk, btnOkRunnable);

		edtPan.requestFocus();
		// The digit filter plus the four-character limit means typed input can fail only by being
		// too short.
		edtPan.setFilters( new InputFilter[] {
				DigitFilterUtil.getFilterPhone(), new InputFilter.LengthFilter(4)
		});

		// Requests the soft keyboard 200 ms later rather than immediately.
		edtPan.postDelayed(new Runnable() {

			public void run() {

				InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.showSoftInput( edtPan, 0 );

			}

		}, 200);

		// The stored value goes through the filters set above, so the length filter keeps at most
		// four characters. If the result is not exactly four, the error is shown and the dialog
		// waits for typed input.
		if (Config.managerVitrina.getEnumVitrina() == EnumVitrina.CANCEL || Config.managerVitrina.getEnumVitrina() == EnumVitrina.RETURN) {
			edtPan.setText(Config.managerVitrina.getDataVitrina().getPan());
			btnOkRunnable.run();
		}
	}

	/**
	 * Closing also finishes the host activity, as Cancel does.
	 */
	@Override
	public void actionClose() {
		super.actionClose();

		context.finish();
	}
}
