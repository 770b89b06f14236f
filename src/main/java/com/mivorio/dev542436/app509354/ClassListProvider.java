/*
 * Supplies the class names for the dashboard buttons, position by position.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;

/**
 * Names the classes the dashboard's buttons open, one per button position.
 */
public interface ClassListProvider
{
	String[] getClassNamesArray(Context context);
}
