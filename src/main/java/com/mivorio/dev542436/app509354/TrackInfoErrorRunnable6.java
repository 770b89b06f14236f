/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
    TrackInfoErrorRunnable6(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Both calls touch the UI, so this runnable must run on the main thread.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio127524 activity;
}
