package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127548VisibilityToggleRunnable implements Runnable 
{
        final Radio127548 radio;
        
        Radio127548VisibilityToggleRunnable(final Radio127548 radio)
        {
        	this.radio = radio;
        }
        
        /**
         * Blinks the current time view. Each run shows or hides it from the old showTimeNext
         * value and then flips that value. It does nothing while the view is null.
         */
        public void run()
        {
                if(this.radio.currentTimeView != null)
                {
                        if(this.radio.showTimeNext)
                        {
                                this.radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
                        }

                        this.radio.showTimeNext = !this.radio.showTimeNext;
                }
        }                
}
