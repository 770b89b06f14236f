/*
 * Any button press in the track info dialog clears radio.showingTrackInfo, whichever button the
 * which argument names.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127547TrackInfoClickListener implements DialogInterface.OnClickListener 
{
	final Radio127547 radio;
	
	Radio127547TrackInfoClickListener(final Radio127547 itemRadio)
	{
		this.radio = itemRadio;
	}
	
	public final void onClick(DialogInterface dialog, int which) 
	{
		this.radio.showingTrackInfo = false;
	}	
}
