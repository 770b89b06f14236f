/*
 * Forwards data set change notices to the chooser view, which updates its appearance after the
 * base onChanged handling has run.
 */
package com.mivorio.dev542436.app509354;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooser;

    ActivityChooserDataObserver(ActivityChooserView c) {
        chooser = c;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        chooser.updateAppearance();
    }
}
