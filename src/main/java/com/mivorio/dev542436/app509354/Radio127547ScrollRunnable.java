/*
 * Scrolls the track info view back to the vertical offset saved in radio.trackInfoScrollY, with
 * the horizontal offset fixed at zero.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127547ScrollRunnable implements Runnable 
{
	final Radio127547 radio;
	final ScrollView scrollView;
	
	Radio127547ScrollRunnable(final Radio127547 radio, final ScrollView itemScrollView)
	{
		this.radio = radio;
		this.scrollView = itemScrollView;
	}
	
	public final void run()
	{
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
