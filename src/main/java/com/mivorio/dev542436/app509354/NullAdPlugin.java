package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad hook that never attaches or shows anything: every check returns false and the layout id
 * is 0.
 */
public final class NullAdPlugin extends AbstractViewHook {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean addView(Activity activity, ViewGroup parent, AdConfig adConfig) {
        return false;
    }

    @Override
    protected final boolean bindView(Activity activity, View content) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }
}
