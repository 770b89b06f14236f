/*
 * Keeps marquee text scrolling by claiming focus at all times and passing only focus gains on to
 * TextView.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView that always reports itself as focused so that marquee text keeps scrolling.

public class ScrollingTextView extends TextView{
    
    public ScrollingTextView(Context context) {
        super(context);
    }
    
    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }       
           
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) { 
        // Focus losses are dropped, so TextView's own handling of losing view focus never runs.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);        
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Window focus losses are dropped in the same way, so switching windows does not reach
        // TextView.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
