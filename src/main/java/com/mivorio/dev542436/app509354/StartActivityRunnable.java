/*
 * Wraps a Context and an Intent so that startActivity can be deferred until the runnable executes,
 * for example when posted to a handler.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }
	
	@Override
    public final void run() {
        // The intent is launched exactly as given; no flags are added here.
        this.context.startActivity(this.intent);
    }
	
	private final Context context;
	private final Intent intent;
}
