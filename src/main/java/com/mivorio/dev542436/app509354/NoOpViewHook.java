package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A hook that does nothing. It prepares no view, reports itself inactive, uses view id 0 and
 * attaches no ads.
 */
public final class NoOpViewHook extends AbstractViewHook
{

	@Override
	protected final boolean prepareView(Activity activity, View view)
	{
		return false;
	}

	@Override
	protected final boolean isActive()
	{
		return false;
	}

	@Override
	protected final int getViewId()
	{
		return 0;
	}

	@Override
	public final boolean attachAds(Activity activity, ViewGroup root, AdConfig adConfig)
	{
		return false;
	}

}
