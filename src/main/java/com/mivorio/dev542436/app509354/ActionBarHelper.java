/*
 * Static helpers that screens call to set up an ActionBarSherlock action bar and to route menu
 * clicks. A screen's theme id comes from finding its class name in activity_000_classes. getTitle
 * turns that id into a title from activity_000_titles, and applyTheme and updateActionBar put that
 * title on the bar. handleOptionsItem maps menu ids to navigation and reports whether it consumed
 * the click.
 */
package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * Sets up the screens' action bars and handles the items of default_options_menu. A screen's
 * theme id is its position in the dashboard's arrays (activity_000_classes), -1 for a screen that
 * is not there; its title is the dashboard title at that position, or the app name.
 */
public final class ActionBarHelper
{
	/**
	 * The constructor is private because the class holds only static methods.
	 */
	private ActionBarHelper()
	{
	}

	public static void setHomeIcon(ActionBar actionBar, boolean showTitle, boolean homeAsUp)
	{
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public static void setTitle(ActionBar actionBar, String title)
	{
		actionBar.setTitle(title);
	}

	public static int getThemeId(Context context)
	{
		String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
		// indexOf gives -1 when the running class is not listed, for example a screen opened from
		// somewhere other than the dashboard.
		return Arrays.asList(classes).indexOf(context.getClass().getName());
	}

	public static String getTitle(Context context, int themeId)
	{
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		// This bounds check also covers a titles array shorter than the classes array: an id of 5
		// with 3 titles falls back to the app name.
		if (themeId >= 0 && themeId < titles.length) {
			return titles[themeId];
		}
		return context.getString(R.string.app_name);
	}

	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId)
	{
		setTitle(actionBar, getTitle(activity, themeId));
	}

	/** Shows the title of the theme again when a screen comes back to the front. */
	public static void updateActionBar(ActionBar actionBar, int themeId)
	{
		// No activity is passed here, so the bar's themed context supplies the resources for the
		// lookup.
		setTitle(actionBar, getTitle(actionBar.getThemedContext(), themeId));
	}

	/**
	 * Home goes back to the dashboard, settings opens PodcastPreferences, about shows the screen's
	 * dialog 0. Returns false for any other item.
	 */
	@SuppressWarnings("deprecation")
	public static boolean handleOptionsItem(Activity activity, MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home) {
			activity.startActivity(Dashboard_000.createIntent(activity));
		} else if (id == R.id.settings) {
			activity.startActivity(new Intent(activity, PodcastPreferences.class));
		} else if (id == R.id.about) {
			activity.showDialog(0);
		} else {
			return false;
		}
		// Reached only for the three handled ids, telling the caller the click is consumed.
		return true;
	}
}
