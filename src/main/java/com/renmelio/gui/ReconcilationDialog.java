/*
 * Shows a full-screen, non-cancelable summary dialog with a message, three pairs of count and sum
 * labels for payments, cancellations and refunds, and one button. The constructor finds all the
 * labels first. Each setter then stores its value and writes it straight into its label, so
 * setters can be called at any time after construction. The button is wired through the inner
 * touch listener: on a release inside the button it posts the current runnable and dismisses the
 * dialog, and by default that runnable only dismisses. The static hue helpers build the colour
 * filter that the listener can use to tint a pressed background.
 */
package com.renmelio.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;

public class ReconcilationDialog extends Dialog {
	
	private Context context;
	
	/**
	 * Holds this instance so the anonymous runnables and the inner listener can dismiss the
	 * dialog.
	 */
	private ReconcilationDialog dialog;
	private TextView lblMessage;
	private Button btnOk;
	
	private TextView lblPayCont;
	private TextView lblPaySumm;
	private TextView lblCancelCont;
	private TextView lblCancelSumm;
	private TextView lblRefundCont;
	private TextView lblRefundSumm;
	
	private String message = "";
	private String btnText = null;
	
	public String payCount;
	public String paySumm;
	public String cancelCount;
	public String cancelSumm;
	public String refundCount;
	public String refundSumm;
	
	
	private Runnable runnable;
	
	
	public ReconcilationDialog(Context context) {
		
		super(context, R.style.transpanentDialog);
		this.context = context;
		dialog = this;
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		setContentView(R.layout.reconcilation_dialog);
		
		// Stretches the window to the whole screen in both directions after the content view is
		// set.
		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
		
		lblMessage = (TextView)findViewById(R.id.lblMessage);
		btnOk = (Button)findViewById(R.id.btnOk);
		
		// The button label defaults to this resource string, and setButtonText can replace it
		// later.
		btnText = context.getString(R.string.continiue);
		
		if(btnText != null) btnOk.setText(btnText);
		
		lblPayCont = (TextView)findViewById(R.id.lblPayCont);
		lblPaySumm = (TextView)findViewById(R.id.lblPaySumm);
		lblCancelCont = (TextView)findViewById(R.id.lblCancelCont);
		lblCancelSumm = (TextView)findViewById(R.id.lblCancelSumm);
		lblRefundCont = (TextView)findViewById(R.id.lblRefundCont);
		lblRefundSumm = (TextView)findViewById(R.id.lblRefundSumm);
		
		if(lblPayCont != null && payCount != null) lblPayCont.setText(payCount);
		
		// The default action only dismisses, so a press still does something if setButton is never
		// called.
		if(runnable == null) {
			
			runnable = new Runnable() {
				
				public void run() {
					dialog.dismiss();
				}
			};
		}
		
		// Passing false turns off the pressed-state tint, so only release handling and dispatch
		// run for this button. The listener registers itself on the button in its own constructor.
		new OnClick(btnOk, false);
	}
	
	public void setMessage(String message) {
		this.message = message;
		
		if(lblMessage != null) lblMessage.setText(message);
	}
	
	public void setPayCount(String payCount) {
		this.payCount = payCount;
		
		if(lblPayCont != null) lblPayCont.setText(payCount);
	}
	
	public void setPaySumm(String paySumm) {
		this.paySumm = paySumm;
		
		if(lblPaySumm != null) lblPaySumm.setText(paySumm);
		
	}
	
	public void setCancelCount(String cancelCount) {
		this.cancelCount = cancelCount;
		
		if(lblCancelCont != null) lblCancelCont.setText(cancelCount);
	}
	
	public void setCancelSumm(String cancelSumm) {
		this.cancelSumm = cancelSumm;
		
		if(lblCancelSumm != null) lblCancelSumm.setText(cancelSumm);
	}
	
	public void setRefundCount(String refundCount) {
		this.refundCount = refundCount;
		
		if(lblRefundCont != null) lblRefundCont.setText(refundCount);
	}
	
	public void setRedundSumm(String refundSumm) {
		this.refundSumm = refundSumm;
		
		if(lblRefundSumm != null) lblRefundSumm.setText(refundSumm);
	}
	
	/**
	 * A null argument restores the dismiss-only default rather than clearing the action, so the
	 * touch listener always has a runnable to post.
	 */
	public void setButton(Runnable runnable) {
		
		if(runnable == null) {
			
			this.runnable = new Runnable() {
				
				public void run() {
					dialog.dismiss();
				}
			};
		} else {
				
			this.runnable = runnable;
			
		}
		
	}
	
	public void setButtonText(String btnText) {
		this.btnText = btnText;
		
		if(btnOk != null) btnOk.setText(btnText);
		
	}
	
	/**
	 * Joins a hue rotation with a saturation matrix read from the app setting "saturationValue".
	 * setConcat(cm, cm_sat) gives cm × cm_sat, so saturation is applied to a colour first and the
	 * hue rotation second.
	 */
	static public ColorFilter adjustHue(float value) {

		ColorMatrix cm = new ColorMatrix();

		adjustHue(cm, value);

		ColorMatrix cm_sat = new ColorMatrix();
		cm_sat.setSaturation(AcquiringApplication.getIntValue("saturationValue"));

		ColorMatrix cm2 = new ColorMatrix();
		cm2.setConcat(cm, cm_sat);

		return new ColorMatrixColorFilter(cm2);
	}

	static public void adjustHue(ColorMatrix cm, float value) {
		// Clamps the angle in degrees to [-180, 180] and converts it to radians: 90 becomes π/2,
		// while 400 is clamped to 180 and becomes π. A zero angle returns early and leaves cm
		// unchanged.
		value = cleanValue(value, 180f) / 180f * (float) Math.PI;
		if (value == 0) {
			return;
		}
		float cosVal = (float) Math.cos(value);
		float sinVal = (float) Math.sin(value);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		// The first three rows mix R, G and B by the cosine and sine of the angle, with zero
		// offsets, and the alpha row passes alpha through. At angle 0 (cos 1, sin 0) each diagonal
		// term reduces to 1 and every other term to 0, which is the identity.
		float[] mat = new float[] { lumR + cosVal * (1 - lumR) + sinVal
				* (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG),
				lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (0.143f),
				lumG + cosVal * (1 - lumG) + sinVal * (0.140f),
				lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),
				lumG + cosVal * (-lumG) + sinVal * (lumG),
				lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0, 0, 1,
				0, 0, 0, 0, 0, 1 };
		// postConcat applies this rotation after whatever transform cm already holds.
		cm.postConcat(new ColorMatrix(mat));
	}
	
	/**
	 * Limits val to [-limit, limit]; with a limit of 180, -250 becomes -180 and 30 stays 30.
	 */
	protected static float cleanValue(float val, float limit) {
		return Math.min(limit, Math.max(-limit, val));
	}
	
	class OnClick implements View.OnTouchListener {

		private View view;
		private Drawable bg;
		private Handler handler = new Handler();
		private boolean override = true;

		/**
		 * This constructor leaves override true. It takes the view's background, or else an
		 * ImageView's drawable. If the view is neither, the cast throws, the exception is
		 * swallowed, bg stays null and tinting is skipped.
		 */
		public OnClick(View view) {

			this.view = view;

			view.setOnTouchListener(this);

			try {

				bg = view.getBackground();

				if (bg == null) {

					bg = ((ImageView) view).getDrawable();

				}

			} catch (Exception e) {

			}

		}

		public OnClick(View view, boolean override) {

			this.view = view;

			this.override = override;

			view.setOnTouchListener(this);

			if (override) {

				try {

					bg = view.getBackground();

					if (bg == null) {

						bg = ((ImageView) view).getDrawable();

					}

				} catch (Exception e) {

				}

			}

		}

		public boolean onTouch(View view, MotionEvent ev) {

			switch (ev.getAction()) {

			// Tints only when override is set, a drawable was found and the view is not an
			// AspectRatioImageButton. The hue angle comes from the app setting "hueValue".
			case MotionEvent.ACTION_DOWN:

				if (override) {

					if (bg != null && !(this.view instanceof AspectRatioImageButton)) {

						bg.setColorFilter(adjustHue(AcquiringApplication.getIntValue("hueValue")));
					}

				}

				break;

			case MotionEvent.ACTION_UP:

				if (override) {

					if (bg != null && !(this.view instanceof AspectRatioImageButton)) {

						bg.clearColorFilter();

					}

				}

				// Coordinates are relative to the view, and the comparisons are strict. With a
				// width of 200, x = 150 counts as inside, but x = 0 or x = 200 counts as a release
				// outside, and nothing runs.
				int x = (int) ev.getX();
				int y = (int) ev.getY();

				if ((x > 0 && y > 0 && x < this.view.getWidth() && y < this.view
						.getHeight())) {
					
					if(runnable != null) {
						handler.post(runnable);
						
						// The dialog is dismissed at once, and the posted runnable runs afterwards
						// on the looper of the thread that created this listener.
						dialog.dismiss();
					}
				}

				break;

			}


			// Returning false lets the view's own touch handling continue. A plain Button matches
			// none of these cases and gets false.
			if (this.view instanceof AspectRatioImageButton) {

				return false;

			}


			if (this.view instanceof LinearLayout) {

				return true;

			}

			if (this.view instanceof RelativeLayout) {

				return false;

			}

			if (this.view instanceof ImageView) {

				return true;

			}

			return false;

		}

	}

}
