package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen Utilities
 *
 */
public final class ScreenUtils {


    /**
     * Check if the screen is small (height of at most 500 pixels).
     *
     * @param context the context, may be null
     * @return boolean false when no context or metrics are available
     */
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // An Activity reports the default display's metrics; any other context uses its
                // resources' metrics.
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                if (resources != null) metrics = resources.getDisplayMetrics();
            }
        }

        // The limit is in raw pixels, not dp: a 480-pixel-high screen counts as small, a 501-pixel
        // one does not.
        return context != null && metrics != null && metrics.heightPixels <= 500;
    }
}
