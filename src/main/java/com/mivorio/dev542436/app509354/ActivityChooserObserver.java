/*
 * Forwards change and invalidation events from an observed data set to the chooser view's adapter,
 * so that the adapter's own observers are told whenever the source data changes or becomes
 * invalid.
 */
package com.mivorio.dev542436.app509354;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ActivityChooserObserver(ActivityChooserView activitychooserview) {
        super();
        chooserView = activitychooserview;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        chooserView.adapter.notifyDataSetInvalidated();
    }
}
