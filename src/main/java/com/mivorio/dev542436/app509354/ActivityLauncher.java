/*
 * Builds an explicit intent from a class name string, so callers need no class reference, and
 * passes the title as EXTRA_TITLE.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen by class name, handing it its title.
 */
public final class ActivityLauncher
{
	private ActivityLauncher()
	{
	}

	public static void launch(Context context, String className, String title)
	{
		Intent intent = new Intent();
		// setClassName(Context, String) looks for the class in this app's own package.
		intent.setClassName(context, className);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		context.startActivity(intent);
	}
}
