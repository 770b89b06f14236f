/*
 * Removes dialog 3, which the info paths also close before showing results, and then shows a long
 * toast saying track info could not be fetched.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127528ErrorToast implements Runnable {
    final Radio127528 activity;

    Radio127528ErrorToast(Radio127528 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
