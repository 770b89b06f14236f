package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A feature that may add its own view (an ad banner, say) to a screen's root view. ActivityHooks
 * asks each enabled hook in turn to add its view.
 */
public abstract class AbstractViewHook
{
	/** Layout of the view this hook adds; 0 when it has none. */
	protected abstract int getLayoutId();

	/** Whether this hook runs at all. */
	protected abstract boolean isEnabled();

	/** Fills the hook's view for the activity; false when nothing was bound. */
	protected abstract boolean bindView(Activity activity, View view);

	/** Adds the hook's view to root; false when nothing was added. */
	public abstract boolean addView(Activity activity, ViewGroup root, AdConfig adConfig);
}
