package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A hook that never attaches or handles a view: every check returns false and the layout id is 0.
 */
public final class DisabledAdFeature extends AbstractViewHook
{

	public DisabledAdFeature()
	{
	}

	@Override
public boolean addView(Activity activity, ViewGroup viewgroup, AdConfig adconfig)
	{
		return false;
	}

	@Override
protected boolean bindView(Activity activity, View view)
	{
		return false;
	}

	@Override
protected boolean isEnabled()
	{
		return false;
	}

	@Override
protected int getLayoutId()
	{
		return 0;
	}
}
