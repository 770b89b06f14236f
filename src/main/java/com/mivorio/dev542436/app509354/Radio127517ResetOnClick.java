/*
 * Any button click on the attached dialog, whatever its which value, clears the activity's
 * showingTrackInfo flag and does nothing else.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127517ResetOnClick implements DialogInterface.OnClickListener {
      final Radio127517 owner;

      Radio127517ResetOnClick(Radio127517 activity) {
          owner = activity;
      }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.showingTrackInfo = false;
    }
}
