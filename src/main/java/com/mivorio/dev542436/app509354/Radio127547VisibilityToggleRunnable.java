package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127547VisibilityToggleRunnable implements Runnable 
{
        final Radio127547 radio;
        
        Radio127547VisibilityToggleRunnable(final Radio127547 radio)
        {
        	this.radio = radio;
        }
        
        /**
         * Blinks the current time view. Each run shows or hides it from the old showTimeNext
         * value and then flips that value. It does nothing while the view is null.
         */
        public void run()
        {
                if(radio.timeCurrentView != null)
                {
                        if(radio.showTimeNext)
                        {
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                                radio.timeCurrentView.setVisibility(View.INVISIBLE);
                        }

                        radio.showTimeNext = !radio.showTimeNext;
                }
        }                
}
