/*
 * An EditText that keeps the caret pinned to the end of its text.
 */
package com.renmelio.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {
	  
    public CustomEditText(Context context) {
        super(context);
    }
  
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
  
    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
      
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
          
        /* 
         * Суть в том, чтобы держать курсор в конце текста.
        */
          
        final CharSequence text = getText();
          
        // Any other selection is replaced with one at the end. For example, tapping at index 1 in
        // "123" moves the caret to 3. The setSelection call triggers this method again with
        // matching values, and that second pass reaches super.
        if ( text != null && 
             ( selStart != text.length() || 
               selEnd != text.length() ) )
        {
            setSelection( text.length(), text.length() );
              
            return;
        }
          
        super.onSelectionChanged(selStart, selEnd);
    }
}
