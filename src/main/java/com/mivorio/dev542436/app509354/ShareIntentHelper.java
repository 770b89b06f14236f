/*
 * Builds a plain-text ACTION_SEND intent with the app_name string as its subject and share_text as
 * its body. The caller's Context resolves both strings, and the caller starts or wraps the intent
 * itself.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.Intent;

/**
 * The intent the dashboard shares the app with.
 */
public final class ShareIntentHelper
{
	private ShareIntentHelper()
	{
	}

	public static Intent createShareIntent(Context context)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
		return shareIntent;
	}
}
