/*
 * Static entry points that screens call from their matching lifecycle methods. Only onCreate does
 * any work, by offering the root view to the hooks.
 */
package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The lifecycle calls every screen makes. onCreate hands the screen's root view to the view hooks
 * (the ad features); the first enabled one adds its view there. Every hook of this build is
 * disabled, so no view is added and the other calls have nothing to pause, resume or release.
 */
public final class ActivityHooks
{
	/**
	 * Array order sets priority: once a hook adds its view, the hooks after it are not asked.
	 */
	private static final AbstractViewHook[] HOOKS = {
		new DisabledAdFeature(), new NullAdPlugin(), new NoOpViewHook()
	};
	/**
	 * A single AdConfig instance is shared by every hook and every screen.
	 */
	private static final AdConfig AD_CONFIG = new AdConfig();

	private ActivityHooks()
	{
	}

	public static void onCreate(Activity activity, LinearLayout rootView)
	{
		for (AbstractViewHook hook : HOOKS) {
			// isEnabled is checked first, so addView is never called on a disabled hook. A hook
			// that returns false lets the next one try.
			if (hook.isEnabled() && hook.addView(activity, rootView, AD_CONFIG)) {
				return;
			}
		}
	}

	public static void onStart(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
	}

	public static void onBackPressed(Activity activity)
	{
	}

	/** Called when a screen comes back, just before it may reach the network again. */
	public static void onRestart()
	{
	}
}
