package com.mivorio.dev542436.app509354;

final class DialogBlinkRunnable2 implements Runnable {
    DialogBlinkRunnable2(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.timeCurrent != null) {
            if(activity.pendingPlay) {
                activity.timeCurrent.setVisibility(0);
            } else {
                activity.timeCurrent.setVisibility(4);
            }

            activity.pendingPlay = !activity.pendingPlay;
        }

    }

    final Radio127524 activity;
}
