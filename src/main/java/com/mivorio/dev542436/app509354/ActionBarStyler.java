/*
 * Looks up a bool resource by name at runtime with getIdentifier, so a style switch can be missing
 * from the resources without breaking the build.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads the app's style switches: bool resources by name (e.g. "button_grid", whether the home
 * screen is the dashboard's button grid). A switch without a resource is off.
 */
public final class ActionBarStyler
{
	public boolean getStyle(Context context, String name)
	{
		Resources resources = context.getResources();
		int id = resources.getIdentifier(name, "bool", context.getPackageName());
		// getIdentifier returns 0 for an unknown name, and the short-circuit keeps getBoolean from
		// being called with that 0.
		return id != 0 && resources.getBoolean(id);
	}
}
