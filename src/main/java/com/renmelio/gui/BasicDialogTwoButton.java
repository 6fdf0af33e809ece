/*
 * Shows a full-screen yes/no dialog that cannot be cancelled by the back key or an outside touch.
 * Its two buttons are driven by a touch listener that posts the button's Runnable and then
 * dismisses the dialog. The constructor labels the buttons from the yes and no string resources
 * and gives both a dismiss-only action. setButton and setCancelButton swap in new actions by
 * attaching fresh listeners. WindowWrapContent can shrink the window after construction. The
 * static helpers build the hue-and-saturation filter that a listener applies to a pressed
 * background when touch effects are enabled.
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
public class BasicDialogTwoButton extends Dialog {
	private Context context;
	private TextView lblMessage;
	private Button btnOk;
	private Button btnCancel;
	private String message = "";
	private String btnText;
	private Runnable runnable;
	private Runnable cancelRunnable = null;
	/**
	 * Self-reference that the inner listener uses to dismiss the dialog.
	 */
	private BasicDialogTwoButton dialog;

	public BasicDialogTwoButton(Context context) {
		super(context, R.style.transpanentDialog);
		this.context = context;
		this.dialog = this;
		// Back-key and outside-touch cancelling are off, so the buttons are the only way to close
		// the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The layout must be inflated before the views are looked up below.
		this.setContentView(R.layout.custom_dialog_2);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lblMessage = (TextView) this.findViewById(R.id.lblMessage);
		btnOk = (Button) this.findViewById(R.id.btnOk);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);

		Runnable dismissRunnable = new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		};
		// false disables the touch tint for this button.
		new OnClick(btnCancel, dismissRunnable, false);
		btnText = context.getString(R.string.yes_button);
		btnOk.setText(btnText);

		String btnCancelStr = context.getString(R.string.no_button);
		btnCancel.setText(btnCancelStr);
		// Nothing has assigned the field yet, so this is always null here and the OK button starts
		// with a dismiss-only action.
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			};
		}
		new OnClick(btnOk, runnable, false);
	}

	/**
	 * Overrides the full-screen size set in the constructor. Call it after construction to size
	 * the window to its content.
	 */
	public void WindowWrapContent() {
		dialog.getWindow().setLayout(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Unlike the other text setters, this one has no null check, so both buttons must exist in the
	 * layout.
	 */
	public void setMessageButton(String messageOk, String messageCancel) {
		btnOk.setText(messageOk);
		btnCancel.setText(messageCancel);
	}

	public void setMessage(String message) {
		this.message = message;
		if (lblMessage != null) {
			lblMessage.setText(message);
		}
	}

	public void setButton(Runnable runnable) {
		this.runnable = runnable;
		// The new listener replaces the previous one on btnOk. A null runnable makes the button do
		// nothing on release.
		new OnClick(btnOk, this.runnable, false);
	}

	public void setCancelButton(Runnable runnable) {
		this.cancelRunnable = runnable;
		new OnClick(btnCancel, this.cancelRunnable, false);
	}

	public void setButtonText(String text) {
		btnText = text;
		if (btnOk != null) {
			btnOk.setText(btnText);
		}
	}

	public void setCancelButtonText(String text) {
		if (btnCancel != null) {
			btnCancel.setText(text);
		}
	}
	
	/**
	 * Touch listener that runs the code on release inside the view and
	 * dismisses the dialog
	 */
	class OnClick implements View.OnTouchListener {
		/**
		 * True unless the three-argument constructor turns it off, so the two-argument form always
		 * fetches a background to tint.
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
				// Uses the background or, failing that, an ImageView's drawable. Any exception,
				// such as a failed cast, leaves bg null and disables the tint.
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
		 * Posting through this Handler defers the action until after the current touch event and
		 * the dismiss below.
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
				// Only a release strictly within the view's bounds triggers the action. With a
				// height of 80, y = 79 fires but y = 0 or y = 80 does not.
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (x > 0 && y > 0 && x < view.getWidth() && y < view.getHeight()
						&& runnable != null) {
					handler.post(runnable);
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
			// The return value decides whether the event is consumed: true for LinearLayout and
			// ImageView, false otherwise. A Button returns false and keeps its default handling.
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
		// Builds the hue matrix, then concatenates it with a saturation matrix from the app
		// setting. The saturation step applies to the color first.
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
		// The degree value is clamped to ±180 and converted to radians. For example, −45 becomes
		// −π/4.
		value = cleanValue(value, 180f) / 180f * (float) Math.PI;
		// A zero shift returns early, leaving cm as it was.
		if (value == 0) {
			return;
		}
		float cosVal = (float) Math.cos(value);
		float sinVal = (float) Math.sin(value);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		// The rows are the red, green, blue and alpha outputs. With a zero angle, every row
		// collapses to the identity, so colors are unchanged.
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
	 * Bounds p_val to ±p_limit.
	 */
	protected static float cleanValue(float p_val, float p_limit) {
		return Math.min(p_limit, Math.max(-p_limit, p_val));
	}
}
