/*
 * An image button that sizes itself from its drawable's intrinsic aspect ratio. onMeasure reads
 * one dimension from the parent's measure spec and derives the other, and allignType chooses which
 * one. By default the width comes from the spec and the height follows the drawable's proportions.
 */
package com.renmelio.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AspectRatioImageButton extends ImageButton {
	
	public final static int ALLIGN_BEST_FIT = 0;
	public final static int ALLIGN_BY_WIDTH = 1;
	public final static int ALLIGN_BY_HEIGHT = 2;
	
	
	
	
	
    public AspectRatioImageButton(Context context) {
		super(context);
	}

    public AspectRatioImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public AspectRatioImageButton(Context context, AttributeSet attrs)  {
		super(context, attrs);
	}


	boolean byWidth = true;
    private int allignType = AspectRatioImageButton.ALLIGN_BY_WIDTH;

    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Best fit takes the spec width, so a 200x100 drawable in a 300px-wide spec measures
    	// 300x150; with no drawable or a zero intrinsic width it falls back to normal ImageButton
    	// measuring.
    	if (allignType==ALLIGN_BEST_FIT ) {
		    Drawable d = getDrawable();		    
		
		    if (d != null) {
		        int width = MeasureSpec.getSize(widthMeasureSpec);
		
		        int dw = d.getIntrinsicWidth();
		        if (dw>0) {
		        	int fullHeight = width * d.getIntrinsicHeight() / dw;
		        	
		        	
		
		            setMeasuredDimension(width, fullHeight);
		            return;		            
		        }
		        
		    }
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	} else if (allignType==ALLIGN_BY_WIDTH ) {
    		// If the drawable is null or its intrinsic width is zero, the call throws and the
    		// catch measures the view as 0x0 rather than falling back.
    		int width = MeasureSpec.getSize(widthMeasureSpec);
    		
    		try {
        	  //and this one if you want to force width
	          setMeasuredDimension(width, width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth());
	        }
	        catch (Exception e) {
	          setMeasuredDimension(0, 0);
	        }

    	} else if (allignType==ALLIGN_BY_HEIGHT ) {
    		// This mirrors the width mode: a 100px-high spec with a 200x100 drawable measures
    		// 200x100, and a missing drawable or zero intrinsic height leads to 0x0.
    		int height = MeasureSpec.getSize(heightMeasureSpec);
    		
    		try {
        	  // force height, width follows the drawable's aspect ratio
	          setMeasuredDimension(height * getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight(), height);
	        }
	        catch (Exception e) {
	          setMeasuredDimension(0, 0);
	        }
    	}
    }

	public int getAllignType() {
		return allignType;
	}

	public void setAllignType(int allignType) {
		this.allignType = allignType;
	}
}
