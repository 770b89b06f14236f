/*
 * A click on any button of the attached dialog, whatever its which value, resets the activity's
 * showingTrackInfo flag and nothing else.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127518ResetOnClick implements DialogInterface.OnClickListener {
      final Radio127518 owner;

      Radio127518ResetOnClick(Radio127518 activity) {
          owner = activity;
      }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.showingTrackInfo = false;
    }
}
