/*
 * A GridView with 30-pixel vertical fading edges drawn in the colour returned by getSolidColor.
 */
package com.renmelio.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewNoOver extends GridView{
	
	/**
	 * Static, so setFadeColor changes the colour for every instance; it starts at 0.
	 */
	private static int mFadeColor;
	


    public GridViewNoOver(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
           
    }
    
    public GridViewNoOver(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       
        this.setFadingEdgeLength( 30 );
        this.setVerticalFadingEdgeEnabled( true );
}

    /**
     * Android draws the fading edges with this colour instead of fading to transparency when it is
     * non-zero.
     */
    @Override
    public int getSolidColor() {
            return mFadeColor;
    }

	public void setFadeColor(int fadeColor) {
		mFadeColor = fadeColor;
	}

	public int getFadeColor() {
		return mFadeColor;
	}



	

}
