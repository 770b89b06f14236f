package com.mivorio.dev542436.app509354;

/**
 * Dialog click listener that resets the showing-track-info flag on button press.
 */
final class DialogClickListener2 implements android.content.DialogInterface.OnClickListener {

    final Radio127509 radio;

    DialogClickListener2(Radio127509 radio) {
        this.radio = radio;
    }

    /**
     * Every button clears the flag, because which is not inspected.
     */
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
