/*
 * Builds the share item's chooser view on demand. The view and the a(Intent) setter both look up
 * the IntentChooserModel by historyFileName, so the model that gets the intent is the one for the
 * name current at that moment.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of a share menu item: its view is an ActivityChooserView over the activities
 * that take the share intent, ordered by the choices kept in the history file.
 */
public class ShareActionProvider extends ActionProvider
{
	private final Context context;
	/**
	 * Set a different name with a(String) before the view is built and the intent is set, since
	 * both read it at call time.
	 */
	private String historyFileName = "share_history.xml";

	public ShareActionProvider(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView()
	{
		ActivityChooserView view = new ActivityChooserView(context);
		// The model is fetched by the current history file name each time a view is created.
		view.setActivityChooserModel(IntentChooserModel.getInstance(context, historyFileName));
		view.setExpandActivityOverflowButtonDrawable(
				context.getResources().getDrawable(R.drawable.abs__ic_menu_share_holo_dark));
		view.setContentDescription(context.getString(R.string.share_with));
		// The view is given a reference back to this provider.
		view.provider = this;
		return view;
	}

	/** Sets the history file name. */
	public void a(String fileName)
	{
		historyFileName = fileName;
	}

	/** Sets the intent to share. */
	public void a(Intent intent)
	{
		// The intent goes to the model for the current history file, not to any particular view.
		IntentChooserModel.getInstance(context, historyFileName).setIntent(intent);
	}
}
