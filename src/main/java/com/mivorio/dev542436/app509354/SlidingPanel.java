/*
 * A LinearLayout holding an animation duration read from the SlidingPanel styleable (300 when
 * unset), a fade animation loaded from R.anim.fade, and a FadeListener bound to the panel.
 * SavedState is a parcel that carries one int value.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private int duration = 300;
    private boolean open = false;
    private Animation fadeAnimation = null;
    Animation.AnimationListener listener = new FadeListener(this);

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Index 0 of the SlidingPanel styleable supplies the duration, and its 300 fallback
        // matches the field's initial value.
        duration = a.getInt(0, 300);
        a.recycle();
        
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
        
        String msg = "SlidingPanel construct isOpen: " + open;
    }

    static class SavedState extends BaseSavedState {
        
        int value;
        
        public static final Parcelable.Creator CREATOR =
                new SavedStateCreator(); 
      
        private SavedState(Parcel in) {
            super(in);
            // The int is read right after the superclass state, in the same order writeToParcel
            // writes it.
            value = in.readInt();
        }

        SavedState(Parcel in, byte unused) {
            this(in);
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(value);
        }
    }
}
