/*
 * Routes the button clicks, long clicks, popup item clicks and popup dismissal of an
 * ActivityChooserView into that view's shared fields and data model. A click on the
 * default-activity button launches the default activity's intent. A click on the expand button
 * opens the popup in normal mode. A long click opens it in default-selection mode by setting
 * selectingDefaultActivity, and onItemClick reads that flag to choose between changing the default
 * and launching. onClick and onLongClick throw IllegalArgumentException for any view other than
 * the buttons they expect.
 */
package com.mivorio.dev542436.app509354;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserViewListener implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    private final ActivityChooserView view;

    private ActivityChooserViewListener(ActivityChooserView view) {
        this.view = view;
    }

    public final void onClick(View v) {
        // The popup is dismissed before launching, and the default is turned back into a model
        // index so chooseActivity can build the intent; a null intent launches nothing.
        if (v == view.defaultActivityButton) {
            view.dismissPopup();
            Intent launchIntent = view.adapter.getDataModel()
              .chooseActivity(view.adapter.getDataModel().
                getActivityIndex(view.adapter.getDefaultActivity()));
            if (launchIntent != null) {
                view.context.startActivity(launchIntent);
            }
        } else if (v == view.expandButton) {
            // Cleared here so that a later item click launches the entry instead of making it the
            // default.
            view.selectingDefaultActivity = false;
            view.showPopupUnchecked(view.initialActivityCount);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        switch (((ActivityChooserAdapter) parent.getAdapter()).getItemViewType(position)) {
            // activity entry
            case 0:
                view.dismissPopup();
                if (view.selectingDefaultActivity) {
                    // Position 0 is never written as the new default; only later entries change
                    // it.
                    if (position > 0) {
                        view.adapter.getDataModel().setDefaultActivity(position);
                    }
                } else {
                    // When the adapter hides the default entry, list positions are one lower than
                    // model indices, so list position 0 is launched as model index 1.
                    if (!view.adapter.isShowDefaultActivity()) {
                        position++;
                    }
                    Intent launchIntent = view.adapter.getDataModel()
                      .chooseActivity(position);
                    if (launchIntent != null) {
                        view.context.startActivity(launchIntent);
                    }
                }
                return;

            // entry that expands the full list
            case 1:
                // Integer.MAX_VALUE as the count lifts the initial limit, so the popup shows every
                // activity.
                view.showPopupUnchecked(Integer.MAX_VALUE);
                return;

            default:
                throw new IllegalArgumentException();
        }
    }

    public final void onDismiss() {
        // The external listener is told first, then the provider learns that its sub-UI is no
        // longer visible.
        if (view.onDismissListener != null) {
            view.onDismissListener.onDismiss();
        }
        if (view.provider != null) {
            view.provider.subUiVisibilityChanged(false);
        }
    }

    public final boolean onLongClick(View v) {
        if (v == view.defaultActivityButton) {
            // With an empty adapter no popup opens, yet the long click still returns true and is
            // consumed.
            if (view.adapter.getCount() > 0) {
                view.selectingDefaultActivity = true;
                view
                  .showPopupUnchecked(view.initialActivityCount);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
    }

    /**
     * Delegates to the private constructor; the byte argument is ignored.
     */
    ActivityChooserViewListener(ActivityChooserView view, byte unused) {
        this(view);
    }
}
