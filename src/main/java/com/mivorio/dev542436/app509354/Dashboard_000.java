/*
 * Runs the dashboard screen: a grid of buttons whose entries come from parallel string arrays of
 * titles and activity class names, where a tap launches the matching activity through
 * ActivityLauncher. onCreate sets up the action bar, the background image and the grid, and every
 * lifecycle callback also forwards to ActivityHooks. The grid adapter created in onCreate is
 * refreshed in onResume and released in onDestroy.
 */
package com.mivorio.dev542436.app509354;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuInflater;

public class Dashboard_000 extends SherlockActivity
	implements AdapterView.OnItemClickListener, ClassListProvider
{
	/**
	 * Static, so one instance is shared by all dashboards; it is read only to pick the home icon
	 * style when simpleActionBar is false.
	 */
	private static ActionBarStyler prefs = new ActionBarStyler();

	/**
	 * -1 means the theme has not been looked up yet; the non-simple branch of onCreate fills it
	 * in, and onStart reuses that value.
	 */
	int actionBarStyle = -1;
	/**
	 * While true, onCreate shows the app name with the home button disabled, and onStart skips
	 * updateActionBar.
	 */
	private boolean simpleActionBar = true;
	private boolean useRootView = true;
	private boolean showShareMenu = true;
	private ImageView backgroundImage;
	private DashboardGridAdapter gridAdapter = null;

	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, Dashboard_000.class);
		// CLEAR_TOP finishes any activities above an existing dashboard in the task, so the user
		// returns to it instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public String[] getClassNamesArray(Context context)
	{
		// Names the same array that onItemClick indexes to choose the activity to launch.
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}

	public int getClassNamesArrayResId()
	{
		return R.array.activity_000_classes;
	}

	@Override
	public void onBackPressed()
	{
		// The hooks run before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_000_layout);

		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		// Color ActionBar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (simpleActionBar) {
				ActionBarHelper.setHomeIcon(actionBar, true, false);
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
				actionBar.setHomeButtonEnabled(false);
			} else {
				// Only get actionbar style if we have to
				if (actionBarStyle == -1) {
					// Fetched at most once per instance; later reads use the stored id.
					actionBarStyle = ActionBarHelper.getThemeId(this);
				}
				ActionBarHelper.setHomeIcon(actionBar, false,
						prefs.getStyle(this, "button_grid"));
				ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
			}
		}

		// Set Background Image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// Collect the maximum supported bitmap size for this device (once)
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// These static fields count as not yet measured while either one is zero or
				// negative, and the probe view is added only in that case.
				if (ImageLoader.maxTextureWidth <= 0 || ImageLoader.maxTextureHeight <= 0) {
					ViewGroup v = (ViewGroup)findViewById(android.R.id.content);
					if(v != null) {
						v.addView(new MaxTextureSizeView(this));
					}
				}
			} else {
				// Before Ice Cream Sandwich no probe runs; a fixed 1024 by 1024 limit is used.
				ImageLoader.maxTextureWidth = 1024;
				ImageLoader.maxTextureHeight = 1024;
			}

			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.dashboard_000_background_image);
		}

		// Find the grid view and assign the adapter
		GridView gridView = (GridView) findViewById(R.id.gridview);
		if ( gridView != null ) {
			Resources resources = getResources();
			if (resources != null) {
				// Read from an integer resource, so the column count can differ by screen
				// configuration.
				int columns = resources.getInteger(R.integer.dashboard_button_columns);
				gridView.setNumColumns(columns);
			} else {
				// Set the columns once the screen is laid out
				ViewTreeObserver observer = gridView.getViewTreeObserver();
				// Fallback path: setting the columns is left to GridLayoutListener once layout
				// happens.
				observer.addOnGlobalLayoutListener(new GridLayoutListener(this));
			}
			gridAdapter = new DashboardGridAdapter(this);
			gridView.setAdapter(gridAdapter);

			// Declare Event Handling
			gridView.setOnItemClickListener(this);
		}

		if (useRootView) {
			// The hooks receive the RootView layout only when useRootView is set.
			ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.RootView));
		}

		ScreenHelper.setup(this);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog id 0 is the only one built here; any other id goes to the default handling.
		switch (id) {
			case 0:
				return DialogFactory.create(this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		if(showShareMenu) {
			// The share menu is inflated before the default menu, so its items come first.
			inflater.inflate(R.menu.dashboard_options_menu, menu);

			com.actionbarsherlock.view.MenuItem shareItem = menu
					.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (mShareActionProvider != null) {
					// Passes the history file name, then the intent from ShareIntentHelper, to the
					// provider.
					mShareActionProvider.a("share_history.xml");
					mShareActionProvider
							.a(ShareIntentHelper.createShareIntent(this));
				}
			}
		}

		// Inflated whether or not the share menu is shown.
		inflater.inflate(R.menu.default_options_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		gridAdapter.release();

		if (backgroundImage != null) {
			// Clearing both drawables drops the view's references to the loaded image when the
			// activity is destroyed.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		String[] classes = getResources().getStringArray(R.array.activity_000_classes);
		// Titles and classes are parallel arrays: tapping position 2 launches classes[2] with the
		// title titles[2].
		String title = titles[position];
		if ( position < classes.length ) {
			ActivityLauncher.launch(this, classes[position], title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		int id = item.getItemId();

		// ActionBarHelper gets the item first; the superclass sees it only if the helper returns
		// false.
		return ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The adapter is refreshed on every resume, before the hooks run.
		gridAdapter.update(this);
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if (!simpleActionBar) {
			ActionBar actionBar = getSupportActionBar();
			// Uses the style id resolved in onCreate.
			ActionBarHelper.updateActionBar(actionBar, actionBarStyle);
		}

		ActivityHooks.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityHooks.onStop(this);
	}

}
