package com.mivorio.dev542436.app509354;

import android.view.ViewTreeObserver;

/**
 * Keeps the activity chooser popup in step with the visibility of its view
 * whenever the layout changes.
 */
final class  ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    ChooserLayoutListener(ActivityChooserView view) {
        this.view = view;
    }

    final ActivityChooserView view;

    @Override
    public void onGlobalLayout() {
        // Nothing happens unless view.c() returns true. Then the view's visibility decides between
        // dismiss and show.
        if (view.c()) {
            if (!view.isShown()) {
                // The view is hidden, so dismiss the popup.
                view.f().dismiss();
            } else {
                // Show the popup again so its position is re-evaluated.
                view.f().show();
                // Notify the listener that the popup is shown.
                if (view.provider != null) {
                    // view.provider is called only on the show path, and only when it is not null.
                    view.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
