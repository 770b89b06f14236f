/*
 * Builds a new about box on each call; the OK button has no listener, so it only closes the
 * dialog.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Dialog 0 of the screens: the about box.
 */
public final class DialogFactory
{
	private DialogFactory()
	{
	}

	public static Dialog create(Context context)
	{
		return new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(R.string.about_message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
