/*
 * Shows a full-screen dialog that cannot be cancelled by the back key or an outside touch, with a
 * message label and three buttons. The buttons use a custom touch listener in place of click
 * listeners. The constructor inflates the layout and gives each button a default action that only
 * dismisses the dialog. The setters replace an action by attaching a new listener to the same
 * button. On a release inside a button, the listener posts its Runnable to a Handler and dismisses
 * the dialog. The static hue helpers build the color filter the listener uses to tint a pressed
 * background when touch effects are on.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;

/**
 * Base dialog
 */
public class BasicDialogThreeButton extends Dialog {
	private Context context;
	private TextView lblMessage;
	private Button btnRepeat;
	private Button btnCancel;
	private Button btnMag;
	private String message = "";
	private Runnable repeatRunnable = null;
	private Runnable magRunnable = null;
	private Runnable cancelRunnable = null;
	/**
	 * Self-reference that OnClick uses to dismiss this dialog after posting a button's action.
	 */
	private BasicDialogThreeButton dialog;

	public BasicDialogThreeButton(Context context) {
		super(context, R.style.transpanentDialog);
		this.context = context;
		this.dialog = this;
		// With both flags off, only the button listeners close the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The content view must be set before the findViewById calls below, or the button fields
		// would be null.
		this.setContentView(R.layout.custom_dialog_3);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lblMessage = (TextView) this.findViewById(R.id.lblMessage);
		btnRepeat = (Button) this.findViewById(R.id.btnRepeat);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnMag = (Button) this.findViewById(R.id.btnMag);
		// A non-null default matters because OnClick ignores the release when its runnable is
		// null, so without it the button would not even close the dialog.
		cancelRunnable = new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		};
		// Passing false skips fetching the background, so this button never gets the hue tint.
		new OnClick(btnCancel, cancelRunnable, false);
		repeatRunnable = new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		};
		new OnClick(btnRepeat, repeatRunnable, false);
		magRunnable = new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		};
		new OnClick(btnMag, magRunnable, false);
	}

	/**
	 * Set the dialog's text
	 * 
	 * @param message
	 *            Text
	 */
	public void setMessage(String message) {
		this.message = message;
		if (lblMessage != null) {
			lblMessage.setText(message);
		}
	}

	/**
	 * Set runnable-code for Repeat button
	 * 
	 * @param runnable
	 *            Runnable-code
	 */
	public void setRepeatButton(Runnable runnable) {
		// setOnTouchListener replaces the previous listener on the button, so only the latest
		// runnable fires. Passing null leaves a button that neither runs anything nor dismisses.
		this.repeatRunnable = runnable;
		new OnClick(btnRepeat, this.repeatRunnable, false);
	}

	/**
	 * Set runnable-code for Cancel button
	 * 
	 * @param runnable
	 *            Runnable-code
	 */
	public void setCancelButton(Runnable runnable) {
		this.cancelRunnable = runnable;
		new OnClick(btnCancel, this.cancelRunnable, false);
	}

	/**
	 * Set runnable-code for Mag button
	 * 
	 * @param runnable
	 *            Runnable-code
	 */
	public void setMagButton(Runnable runnable) {
		this.magRunnable = runnable;
		new OnClick(btnMag, this.magRunnable, false);
	}

	public void setRepeatButtonText(String text) {
		if (btnRepeat != null) {
			btnRepeat.setText(text);
		}
	}

	public void setCancelButtonText(String text) {
		if (btnCancel != null) {
			btnCancel.setText(text);
		}
	}

	public void setMagButtonText(String text) {
		if (btnMag != null) {
			btnMag.setText(text);
		}
	}

	/**
	 * Touch listener that runs the code on release inside the view and
	 * dismisses the dialog
	 */
	class OnClick implements View.OnTouchListener {
		/**
		 * Defaults to true so the two-argument constructor always prepares the tint.
		 */
		private boolean override = true;
		private Drawable bg;

		/**
		 * Constructor
		 * 
		 * @param view
		 *            View that will listen to touches
		 * @param run
		 *            Runnable-code
		 */
		public OnClick(View view, Runnable run) {
			this.runnable = run;
			this.view = view;
			view.setOnTouchListener(this);
			try {
				// Falls back to an ImageView's drawable when there is no background. A
				// non-ImageView with no background throws on the cast, and the catch leaves bg
				// null, which turns off the tint.
				bg = view.getBackground();
				if (bg == null)
					bg = ((ImageView) view).getDrawable();
			} catch (Exception e) {
				bg = null;
			}
		}

		/**
		 * Constructor
		 * 
		 * @param view
		 *            View that will listen to touches
		 * @param run
		 *            Runnable-code
		 * @param override
		 *            Show touch effects
		 */
		public OnClick(View view, Runnable run, boolean override) {
			this.view = view;
			this.runnable = run;
			this.override = override;
			view.setOnTouchListener(this);
			if (override == true) {
				try {
					bg = view.getBackground();
					if (bg == null)
						bg = ((ImageView) view).getDrawable();
				} catch (Exception e) {
					bg = null;
				}
			}
		}

		/**
		 * The Handler binds to the looper of the thread that builds the listener, so the action
		 * runs later on that thread rather than inside the touch callback.
		 */
		private Handler handler = new Handler();
		private View view;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (override == true && bg != null
						&& !(view instanceof AspectRatioImageButton)) {
					bg.setColorFilter(adjustHue(AcquiringApplication.getIntValue("hueValue")));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (override == true && bg != null
						&& !(view instanceof AspectRatioImageButton)) {
					bg.clearColorFilter();
				}
				// The action fires only when the release lands strictly inside the view. For a
				// width of 200, x = 199 fires, while x = 0 and x = 200 do not, so dragging off a
				// button cancels the press.
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (x > 0 && y > 0 && x < view.getWidth() && y < view.getHeight()
						&& runnable != null) {
					// The runnable is only posted, so dismiss() below runs first and the action
					// executes after the dialog has closed.
					handler.post(runnable);
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
			// Returning true consumes the event, so the view's own default touch handling does not
			// run. A Button matches none of the branches and gets false, so it keeps its normal
			// pressed-state handling. AspectRatioImageButton is tested first, so it gets false
			// even if it would also match a later type.
			if (view instanceof AspectRatioImageButton) {
				return false;
			} else if (view instanceof LinearLayout) {
				return true;
			} else if (view instanceof RelativeLayout) {
				return false;
			} else if (view instanceof ImageView) {
				return true;
			} else {
				return false;
			}
		}

		private Runnable runnable;
	}

	/**
	 * Generates hue-filter for image
	 * 
	 * @param value
	 *            hue shift in degrees, clamped to -180..180
	 * @return hue-filter
	 */
	public static ColorFilter adjustHue(float value) {
		// Saturation (from the app setting) is applied first, then the hue rotation. This is
		// because setConcat(cm, cm2) yields cm × cm2, and the right-hand matrix acts on the color
		// first.
		ColorMatrix cm = new ColorMatrix();
		adjustHue(cm, value);

		ColorMatrix cm2 = new ColorMatrix();
		cm2.setSaturation(AcquiringApplication.getIntValue("saturationValue"));

		ColorMatrix concat = new ColorMatrix();
		concat.setConcat(cm, cm2);

		ColorFilter filter = new ColorMatrixColorFilter(concat);
		return filter;
	}

	/**
	 * Generates matrix for hue having specified value
	 * 
	 * @param cm
	 *            Source matrix
	 * @param value
	 *            hue shift in degrees, clamped to -180..180
	 */
	public static void adjustHue(ColorMatrix cm, float value) {
		// Clamps to ±180 degrees, then converts to radians. For example, 90 becomes π/2, and 270
		// is clamped to 180, which becomes π.
		value = cleanValue(value, 180f) / 180f * (float) Math.PI;
		// A zero shift leaves cm untouched.
		if (value == 0) {
			return;
		}
		float cosVal = (float) Math.cos(value);
		float sinVal = (float) Math.sin(value);
		// Luminance weights that sum to 1.0. At cos = 1 and sin = 0, each diagonal entry is lum +
		// (1 − lum) = 1 and the others are 0, so the matrix reduces to the identity.
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		// A 4×5 matrix with rows R, G, B, A. The alpha row is the identity, so transparency is
		// unchanged.
		float[] mat = new float[] {
				lumR + cosVal * (1 - lumR) + sinVal * (-lumR),
				lumG + cosVal * (-lumG) + sinVal * (-lumG),
				lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,

				lumR + cosVal * (-lumR) + sinVal * (0.143f),
				lumG + cosVal * (1 - lumG) + sinVal * (0.140f),
				lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,

				lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),
				lumG + cosVal * (-lumG) + sinVal * (lumG),
				lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0, 0, 1,
				0, 0, 0, 0, 0, 1 };
		cm.postConcat(new ColorMatrix(mat));
	}

	/**
	 * Clamps p_val to [−p_limit, p_limit]. For example, (200, 180) gives 180 and (−200, 180) gives
	 * −180.
	 */
	protected static float cleanValue(float p_val, float p_limit) {
		return Math.min(p_limit, Math.max(-p_limit, p_val));
	}
}
