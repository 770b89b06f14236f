/*
 * Parcelable creator for SlidingPanel.SavedState.
 */
package com.mivorio.dev542436.app509354;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel's saved state from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel in)
	{
		// The byte argument only selects this constructor overload; its value is 0.
		return new SlidingPanel.SavedState(in, (byte) 0);
	}

	@Override
	public Object[] newArray(int size)
	{
		return new SlidingPanel.SavedState[size];
	}
}
