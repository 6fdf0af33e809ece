/*
 * A full-screen message dialog with one button that cannot be cancelled. An inner touch listener
 * tints the pressed view and clears the tint on release. When the finger lifts inside the button,
 * it posts the current runnable and dismisses the dialog. The runnable is read from the outer
 * field at release time, so setButton can replace it at any point while the dialog is shown. The
 * static adjustHue helpers build the tint as a colour filter from the hue and saturation values
 * held by AcquiringApplication.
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

public class BasicDialog extends Dialog {

	private Context context;

	private String message = "";
	private String btnText;
	private TextView lblMessage;
	private Button btnOk;
	private Runnable runnable;
	private BasicDialog dialog;

	public BasicDialog(Context context) {		
		super(context, R.style.transpanentDialog2);
		this.context = context;
		dialog = this;
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		setContentView(R.layout.custom_dialog_1);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		lblMessage = (TextView) findViewById(R.id.lblMessage);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnText = context.getString(R.string.continiue);
		
		btnOk.setFocusable(false);
		btnOk.setText(btnText);

		if (runnable == null) {
			runnable = new Runnable() {
				
				@Override
				public void run() {
					dialog.dismiss();					
				}
			};
		}
		
		
		// Passing false turns off tinting for the OK button; the listener registers itself on the
		// view, so the instance needs no reference here.
		new OnClick(btnOk,false);
		

	}
	
	public void setMessage(String msg) {
		this.message = msg;
		if (lblMessage!=null) {
			lblMessage.setText(msg);
		}
	}	
	
	/**
	 * A null argument restores the default action of dismissing only, so a release inside the
	 * button always has something to post.
	 */
	public void setButton(Runnable runnable) {
		
		this.runnable=(runnable==null)?new Runnable() {
			public void run() {
				dialog.dismiss();
			};
		} :runnable;
	}
	
	public void setButtonText(String msg) {
		this.btnText = msg;
		if (btnOk!=null) {
			btnOk.setText(msg);
		}
	}

	
	
	
	
	/**
	 * setConcat(cm, cm2) stores cm × cm2, so a colour is desaturated by cm2 first and hue-rotated
	 * by cm after; both settings are read from the application each time a filter is built.
	 */
	public static ColorFilter adjustHue(float value){		
		ColorMatrix cm = new ColorMatrix();		
		BasicDialog.adjustHue(cm, value);
		
		ColorMatrix cm2 = new ColorMatrix();
		float saturationValue = AcquiringApplication.getIntValue("saturationValue");
		
		cm2.setSaturation(saturationValue);
		ColorMatrix result = new ColorMatrix();
		result.setConcat(cm, cm2);
				
		
		return new ColorMatrixColorFilter(result);
	}
	
	/**
	 * postConcat appends the rotation after whatever cm already holds; when the clamped angle is
	 * 0, cm is returned unchanged.
	 */
	public static void adjustHue(ColorMatrix cm, float value){
		float angleSize = 180;

        // Degrees are clamped to [-180, 180] and turned into radians, so 90 gives π/2 and 270 is
        // clamped to 180, giving π.
        float angle = cleanValue(value, angleSize) / angleSize * (float) Math.PI;
        if (angle == 0) {
                return;
        }

        float cosVal = (float) Math.cos(angle);
        float sinVal = (float) Math.sin(angle);
        // These luminance weights sum to 1, so every colour row of the matrix sums to 1 and grey
        // pixels (r = g = b) keep their value under any rotation.
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;

        float colorMatrix[] = new float[25];
        colorMatrix[0] = lumR + cosVal * (1 - lumR) + sinVal * (-lumR);
        colorMatrix[1] = lumG + cosVal * (-lumG) + sinVal * (-lumG);
        colorMatrix[2] = lumB + cosVal * (-lumB) + sinVal * (1 - lumB);
        colorMatrix[3] = 0.0f;
        colorMatrix[4] = 0.0f;
        colorMatrix[5] = lumR + cosVal * (-lumR) + sinVal * (0.143f);
        colorMatrix[6] = lumG + cosVal * (1 - lumG) + sinVal * (0.140f);
        colorMatrix[7] = lumB + cosVal * (-lumB) + sinVal * (-0.283f);
        colorMatrix[8] = 0.0f;
        colorMatrix[9] = 0.0f;
        colorMatrix[10] = lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR));
        colorMatrix[11] = lumG + cosVal * (-lumG) + sinVal * (lumG);
        colorMatrix[12] = lumB + cosVal * (1 - lumB) + sinVal * (lumB);
        colorMatrix[13] = 0.0f;
        colorMatrix[14] = 0.0f;
        // Row 4 passes alpha through unchanged (entry 18 is 1).
        colorMatrix[15] = 0.0f;
        colorMatrix[16] = 0.0f;
        colorMatrix[17] = 0.0f;
        colorMatrix[18] = 1.0f;
        colorMatrix[19] = 0.0f;
        colorMatrix[20] = 0.0f;
        colorMatrix[21] = 0.0f;
        colorMatrix[22] = 0.0f;
        colorMatrix[23] = 0.0f;
        colorMatrix[24] = 1.0f;
        cm.postConcat(new ColorMatrix(colorMatrix));
	}
	
	/**
	 * Clamps p_val into [-p_limit, p_limit], e.g. (250, 180) gives 180 and (-200, 180) gives -180.
	 */
	protected static float cleanValue(float p_val, float p_limit)
	{
	        return Math.min(p_limit, Math.max(-p_limit, p_val));
	}
	
	/**
	 * Touch listener that gives a view pressed feedback through a hue filter on its background and
	 * fires the dialog's runnable on a release inside the view.
	 */
	class OnClick implements View.OnTouchListener{
		private Drawable bg;
		/**
		 * The Handler binds to the looper of the thread that creates the listener, and the posted
		 * runnable runs there after the current touch event.
		 */
		private Handler handler=new Handler();
		private boolean override =true;		
		private View view; 

		
		/**
		 * The tint target is the view's background or, if it has none, an ImageView's drawable;
		 * for a view that is not an ImageView the cast throws and bg stays null, so no tint is
		 * applied.
		 */
		public OnClick(View view){
			this.view = view;
			view.setOnTouchListener(this);
			try{
				bg = view.getBackground();
				
				if (bg==null)
					bg= ((ImageView)view).getDrawable();
				
			}catch(Exception e){				
			}
		}
		
		
		public OnClick(View view, boolean override){
			this.view = view;
			this.override = override;
			view.setOnTouchListener(this);
			if (override)
				try{
					bg = view.getBackground();
					if (bg==null)
						bg= ((ImageView)view).getDrawable();
				}catch(Exception e){				
				}
		}

		

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			    case MotionEvent.ACTION_DOWN:
			    	if (override && bg!=null)
			    		if (!(view instanceof AspectRatioImageButton))
			    			bg.setColorFilter(BasicDialog.adjustHue(AcquiringApplication.getIntValue("hueValue")));
			    	break;			    
			    // The tint is cleared on every release, but the action fires only for a release
			    // strictly inside the view's local bounds; a lift exactly at x = 0 or outside does
			    // nothing.
			    case MotionEvent.ACTION_UP:
			    	if (override && bg!=null)
			    		if (!(view instanceof AspectRatioImageButton)) bg.clearColorFilter();
			    	
			    	
			            // проверяем, что пользователь оторвал палец ВНУТРИ кнопки
			            // или за её пределами
			            int x = (int)event.getX();
			            int y = (int)event.getY();
			            // получаем размеры кнопки
			            int w = view.getWidth();
			            int h = view.getHeight();

			            // если попали в кнопку - выполняем действие и закрываем диалог
			            if (x > 0 && y > 0 && x < w && y < h && runnable!=null) {
			            	// The runnable is posted instead of called directly, so the dismiss
			            	// below happens first and the action runs on a later loop pass.
			            	handler.post(runnable);
			            	dialog.dismiss();
			            }
			           
				break;			    
			    
			}
			
			// AspectRatioImageButton must be tested before ImageView because it is itself an
			// ImageView; true consumes the event for LinearLayout and plain ImageView, while every
			// other view, Buttons included, continues its normal handling.
			if (view instanceof AspectRatioImageButton){
				return false;
			} else if(view instanceof LinearLayout) {
				return true;
			} else if(view instanceof RelativeLayout) {
				return false;
			} else if(view instanceof ImageView) {
				return true;
			}
			
			
			return false;
		}
		
	}
	
	
	

}
