/*
 * A dialog that sees each touch and cancels itself when the touch falls inside the size of the
 * activity's imgBack view, then calls actionClose.
 */
package com.renmelio.gui.touch.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.renmelio.acquiring.R;

/**
 * Dialog that closes when the back image area is touched
 * 
 */
public class DialogClose extends Dialog implements TouchAction{
	private Context context;
	private Dialog dialog = this;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public DialogClose(Context context, int intTheme) {
		super(context, intTheme);
		this.context = context;
	}
	
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event){
    
		// The normal dialog handling still gets every touch; this method then returns false.
		super.dispatchTouchEvent(event);
    

        float x = event.getRawX();
        float y = event.getRawY();
        float y1 = event.getY();

        View view = ((Activity) context).findViewById(R.id.imgBack);
		int width = view.getWidth();
		int height = view.getHeight();

        // When raw and local Y differ, raw Y is shifted up by half the height, e.g. 130 with
        // height 60 becomes 100.
        if(y != y1){
            y = y - height / 2;
        }

        if(x > 0 && x < width && y > 0 && y < height){
        	this.dialog.cancel();
        	actionClose();
        }

		return false;
    }
	
	@Override
	public void actionClose(){}

}
