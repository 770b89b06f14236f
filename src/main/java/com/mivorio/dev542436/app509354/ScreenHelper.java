/*
 * Static-only helper; the private constructor keeps it from being created.
 */
package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Screen setup every screen does at the end of onCreate: small screens stay in portrait.
 */
public final class ScreenHelper
{
	private ScreenHelper()
	{
	}

	public static void setup(Activity activity)
	{
		// Larger screens keep whatever orientation the activity already requests.
		if (ScreenUtils.isSmallScreen(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
