/*
 * Restores a ScrollView's vertical offset from the activity's trackInfoScrollY when run, with the
 * horizontal offset fixed at zero.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127533ScrollToTask implements Runnable 
{
	final Radio127533 radio;
	final ScrollView scrollView;
	
	Radio127533ScrollToTask(Radio127533 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
