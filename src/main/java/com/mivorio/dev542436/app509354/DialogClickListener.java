package com.mivorio.dev542436.app509354;

/**
 * Dialog click listener that resets the showing-track-info flag on button press.
 */
final class DialogClickListener implements android.content.DialogInterface.OnClickListener {

    final Radio127508 radio;

    DialogClickListener(Radio127508 radio) {
        this.radio = radio;
    }

    /**
     * Any button clears the flag, because which is never checked.
     */
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
