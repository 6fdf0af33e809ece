/*
 * Shows a full-screen dialog that the user cannot cancel, built in one of two ways. One
 * constructor wires two report panels to a DialogCallBack and turns the OK button into a
 * release-to-run trigger. The other constructor only shows a single image. The inner OnClick touch
 * listener tints a view's background while it is pressed, using the hue and saturation filter from
 * the static helpers. When the finger is lifted inside the view, it posts the shared runnable
 * field and dismisses the dialog. setButton replaces that runnable. setRun and setAnimationStop
 * defer work through a Handler, which must be created on a thread that has a Looper.
 */
package com.renmelio.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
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
 * Full-screen dialog whose OK button runs whatever runnable is stored in the runnable field when
 * it is released.
 */
public class CustomBasicDialog extends Dialog{

	private Context context;
	private CustomBasicDialog dialog;
	private TextView lblMessage;
	private TextView lblRegister;
	private Button btnOk;
	private RelativeLayout X_report;
	private RelativeLayout Z_report;
	private TextView lblCall;
	/**
	 * Receives a report choice; each report panel calls its no-argument method and then dismisses
	 * the dialog.
	 */
	private DialogCallBack call;
	private AnimationDrawable animation;
	private Runnable runnable;
	
	public CustomBasicDialog(Context context,DialogCallBack call) {
		super(context,R.style.transpanentDialog2);
		this.context=context;
		dialog=this;
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		this.call=call;
		setContentView(R.layout.custom_basic_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		lblMessage=(TextView)findViewById(R.id.lblMessage);
		btnOk=(Button)findViewById(R.id.btnOk);

		X_report=(RelativeLayout)findViewById(R.id.X_report);
		Z_report=(RelativeLayout)findViewById(R.id.Z_report);
		X_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it still sees the dialog as showing.
				call.complitedX();
				dismiss();
			}
		});
		Z_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.complitedZ();
				dismiss();
			}
		});
		// Until setButton replaces it, this default only dismisses, so releasing OK just closes
		// the dialog.
		if(runnable==null){
			runnable=new Runnable(){
				@Override
				public void run() {
					dismiss();
				}};
			}

		// Passing false turns off the pressed tint for the OK button; the listener still posts the
		// runnable and dismisses on release.
		new OnClick(btnOk, false);
	}

	/**
	 * Image-only variant: it has no callback, no OK wiring, and no runnable, so the caller must
	 * dismiss it.
	 */
	public CustomBasicDialog(Context context) {
		super(context, R.style.transpanentDialog2);
		this.context=context;
		
		dialog=this;
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		setContentView(R.layout.full_screen_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView imageView=(ImageView)findViewById(R.id.imageView);
		imageView.setBackgroundResource(R.drawable.pr9);
	}

	/**
	 * Posted with zero delay, so the stop runs on a later turn of the Handler's thread rather than
	 * inline. It does nothing if no animation is set. Otherwise it stops the animation, recycles
	 * each bitmap frame and detaches every frame's callback.
	 */
	public void setAnimationStop(){
		 new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	if(animation==null){
	            		return;
	            	}
	            	animation.stop();
	        		for(int i=0;i<animation.getNumberOfFrames();i++){
	        			Drawable frame=animation.getFrame(i);
	        			if(frame instanceof BitmapDrawable){
	        			  ((BitmapDrawable)frame).getBitmap().recycle();
	        			 }
	        			frame.setCallback(null);
	        			}
	        		animation.setCallback(null);
	            }
	        }, 0);
	}
	
	/**
	 * A null argument installs a dismiss-only runnable instead of clearing the field, so the OK
	 * button never ends up with nothing to run.
	 */
	public void setButton(Runnable runnable){
		if(runnable==null){
		this.runnable=new Runnable(){
			@Override
			public void run() {
				dialog.dismiss();
			}};
		}else{
		this.runnable=runnable;	
		}
	}
	
	/**
	 * Runs the given runnable after 500 ms on the thread that called this; a null runn fails only
	 * when the delayed task fires.
	 */
	public void setRun(final Runnable runn){
		 new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	runn.run();
	            }
             }, 500);
	}

	public static interface DialogCallBack{
		void complitedX(int x);
		void complitedZ(int z);
		void complitedX();
		void complitedZ();
	}

	/**
	 * Builds the pressed-state tint: a hue rotation by value degrees concatenated with a
	 * saturation matrix read from the app setting "saturationValue". A saturation of 1 leaves the
	 * colours unchanged, and 0 turns them grey.
	 */
	public static ColorFilter adjustHue(float value) {
		ColorMatrix cm = new ColorMatrix();
		adjustHue(cm, value);
		ColorMatrix cmb = new ColorMatrix();
		int step = AcquiringApplication.getIntValue("saturationValue");
		cmb.setSaturation(step);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setConcat(cm, cmb);
		return new ColorMatrixColorFilter(matrix);
	}

	public static void adjustHue(ColorMatrix cm, float value) {
		// Clamps to ±180 degrees and converts to radians. For example, 90 becomes π/2, which gives
		// cos 0 and sin 1.
		value = cleanValue(value, 180f) / 180f * (float) Math.PI;
		// A zero angle leaves cm unchanged, so only the saturation step applies.
		if (value == 0) {
			return;
		}
		float cosVal = (float) Math.cos(value);
		float sinVal = (float) Math.sin(value);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		// Rotates hue around the luminance weights below so brightness is roughly kept; the alpha
		// row passes through unchanged.
		float[] mat = new float[] {
				lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
				0f, 0f, 0f, 1f, 0f,
				0f, 0f, 0f, 0f, 1f };
		cm.postConcat(new ColorMatrix(mat));
	}

	/**
	 * Clamps p_val to the range from -p_limit to p_limit; for example, 250 with a limit of 180
	 * gives 180.
	 */
	protected static float cleanValue(float p_val, float p_limit)
	{
		return Math.min(p_limit, Math.max(-p_limit, p_val));
	}

	class OnClick implements View.OnTouchListener{
		private Handler handler;
		private View view;
		private Drawable bg;
		private boolean override=true;
		public OnClick(View v){
			handler=new Handler();
			view=v;
			v.setOnTouchListener(this);
			try{
				bg = v.getBackground();
				if (bg == null) {
					// For a view that is not an ImageView this cast throws, and the empty catch
					// leaves bg null, so no tint is applied.
					bg=((ImageView) v).getDrawable();
				}
			} catch (Exception e) {

			}
		}
		public OnClick(View v,boolean ov){
			override=ov;
			handler=new Handler();
			view=v;
			v.setOnTouchListener(this);
			if(ov){
				try{
				bg = v.getBackground();
					if (bg == null) {
						bg=((ImageView) v).getDrawable();
					}
				} catch (Exception e) {

				}
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				// Case 0 is ACTION_DOWN, which applies the tint read from the "hueValue" setting.
				case 0:
					if(override){
					if(bg!=null){
						if(!(this.view instanceof AspectRatioImageButton)){
						bg.setColorFilter(CustomBasicDialog.adjustHue(AcquiringApplication.getIntValue("hueValue")));
						}
					}
					}
					break;
				case 1:
					if(override){
					if(bg!=null){
						if(!(this.view instanceof AspectRatioImageButton)){
						bg.clearColorFilter();
						}
					}
					}
					// Case 1 is ACTION_UP. The release counts only strictly inside the view: a
					// release at x = 0 or at x = width is ignored.
					int x=(int)event.getX();
					int y=(int)event.getY();
					if(x>0&&y>0){
						if(x<(this.view.getWidth())&&y<(this.view.getHeight())){
							if(runnable!=null){
								handler.post(runnable);
								dialog.dismiss();
							}
						}
					}
					break;
				default:
					break;
			}
			
			// Returning true for LinearLayout and ImageView consumes the touch; other views pass
			// it on to their own handling.
			if(this.view instanceof AspectRatioImageButton){
				return false;
			}else if(this.view instanceof LinearLayout){
				return true;
			}else if(this.view instanceof RelativeLayout){
				return false;
			}else if(this.view instanceof android.widget.ImageView){
				return true;
			}
			return false;
		}
		}
	
}
