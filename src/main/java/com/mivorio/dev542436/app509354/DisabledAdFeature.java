package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A hook that never attaches or handles a view: every check returns false and the priority is 0.
 */
public final class DisabledAdFeature extends AbstractViewHook
{

	public DisabledAdFeature()
	{
	}

	@Override
public boolean attach(Activity activity, ViewGroup viewgroup, AdConfig adconfig)
	{
		return false;
	}

	@Override
protected boolean canHandle(Activity activity, View view)
	{
		return false;
	}

	@Override
protected boolean isEnabled()
	{
		return false;
	}

	@Override
protected int getPriority()
	{
		return 0;
	}
}
