/*
 * A FrameLayout inflated from abs__activity_chooser_view with two buttons, where one listener
 * object handles clicks, long clicks, row clicks and popup dismissal. The adapter holds the
 * IntentChooserModel; an observer on the adapter stays for the view's lifetime, and k is
 * registered on the model only while the view is attached. f() creates the popup on first use and
 * anchors it to this view. showPopupUnchecked adds a global layout listener, which dismissPopup
 * and detaching remove. Set the model before the view is attached, because onAttachedToWindow is
 * the only place k is registered and setActivityChooserModel does not register it.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share button of the action bar: a button for the default (most chosen) activity, shown once
 * there is a history, and a button that opens a popup list of the activities of an
 * IntentChooserModel. Choosing one launches it and records the choice in the model's history.
 */
final class ActivityChooserView extends FrameLayout
{
	/** Rows keep their activated state only from Honeycomb on. */
	static final boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context context;
	final ActivityChooserAdapter adapter;
	/** Watches the model while this view is attached to a window. */
	final DataSetObserver k;
	final FrameLayout defaultActivityButton;
	final FrameLayout expandButton;
	private final ImageView defaultActivityImage;
	private final ImageView expandImage;
	private final ActivityChooserViewListener listener;
	private final ChooserLayoutListener layoutListener;
	private final int popupMaxWidth;
	private IcsListPopupWindow popup;
	/**
	 * Row limit used when a model change reopens the popup: with 4, a longer list shows 3
	 * activities plus "See all".
	 */
	int initialActivityCount = 4;
	/**
	 * Read by showPopupUnchecked: while it is set, the popup lists the default activity even
	 * though its button is visible.
	 */
	boolean selectingDefaultActivity;
	PopupWindow.OnDismissListener onDismissListener;
	ActionProvider provider;

	ActivityChooserView(Context context)
	{
		super(context);
		this.context = context;
		adapter = new ActivityChooserAdapter(this, (byte) 0);
		k = new ActivityChooserObserver(this);
		listener = new ActivityChooserViewListener(this, (byte) 0);
		layoutListener = new ChooserLayoutListener(this);

		// Attaching the inflated layout to this FrameLayout is what lets the findViewById calls
		// below find the buttons.
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		expandButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
		expandButton.setOnClickListener(listener);
		expandImage = (ImageView) expandButton.findViewById(R.id.abs__image);
		defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(listener);
		defaultActivityButton.setOnLongClickListener(listener);
		defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);

		// This observer is registered once for the view's lifetime, unlike k, which follows attach
		// and detach.
		adapter.registerDataSetObserver(new ActivityChooserDataObserver(this));
		// The popup is capped at half the screen width: on a 720 px wide display the list is at
		// most 360 px wide, however long its labels.
		popupMaxWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
	}

	void setActivityChooserModel(IntentChooserModel model)
	{
		adapter.setDataModel(model);
		// When the model changes while the list is open, the list is closed and reopened so its
		// rows come from the new model, using the default row limit.
		if (c()) {
			dismissPopup();
			showPopupUnchecked(initialActivityCount);
		}
	}

	void setExpandActivityOverflowButtonDrawable(Drawable drawable)
	{
		expandImage.setImageDrawable(drawable);
	}

	/** Whether the popup list is showing. */
	boolean c()
	{
		return f().isShowing();
	}

	/** The popup list, made on first use. */
	IcsListPopupWindow f()
	{
		// The popup is built on the first call only, so the adapter, anchor and listeners are set
		// just once and later calls reuse the same window.
		if (popup == null) {
			popup = new IcsListPopupWindow(context);
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(listener);
			popup.setOnDismissListener(listener);
		}
		return popup;
	}

	/**
	 * Opens the popup list with at most maxActivityCount rows; when there are more activities, the
	 * last row is "See all". The default activity is listed only while its button is hidden or a
	 * new default is being chosen.
	 */
	void showPopupUnchecked(int maxActivityCount)
	{
		// The layout listener is added on every call; dismissPopup and onDetachedFromWindow take
		// it off again.
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
		int activityCount = adapter.getActivityCount();
		// Integer.MAX_VALUE means "list everything", with no footer. Example with a limit of 4 and
		// the default button visible: 6 activities gives 6 > 5, so 3 rows plus "See all" appear; 5
		// activities gives 5 > 5, which is false, so 4 rows appear. The +1 is there because the
		// visible default is left out of the list.
		if (maxActivityCount != Integer.MAX_VALUE
				&& activityCount > maxActivityCount + (defaultShown ? 1 : 0)) {
			adapter.setShowFooterView(true);
			adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			adapter.setShowFooterView(false);
			adapter.setMaxActivityCount(maxActivityCount);
		}

		IcsListPopupWindow popupWindow = f();
		// The default-row settings and the width apply only when the popup opens; a popup that is
		// already open keeps its size.
		if (!popupWindow.isShowing()) {
			if (selectingDefaultActivity || !defaultShown) {
				// The second flag highlights the default row only when its button is also visible,
				// which happens while a new default is being chosen.
				adapter.setShowDefaultAndHighlight(true, defaultShown);
			} else {
				adapter.setShowDefaultAndHighlight(false, false);
			}
			popupWindow.setContentWidth(Math.min(adapter.getMaxItemWidth(), popupMaxWidth));
			popupWindow.show();
			if (provider != null) {
				// Lets the ActionProvider know that its sub-UI is now on screen.
				provider.subUiVisibilityChanged(true);
			}
		}
	}

	void dismissPopup()
	{
		// The guard means the layout listener is removed only when the popup was actually open.
		if (c()) {
			f().dismiss();
			getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
	}

	/**
	 * The expand button is enabled while there is something to list; the default activity button
	 * shows the first activity once the model has a history.
	 */
	void updateAppearance()
	{
		expandButton.setEnabled(adapter.getCount() > 0);

		IntentChooserModel model = adapter.getDataModel();
		boolean hasHistory;
		// The emptiness check runs under the model's dataLock, the same lock other users of
		// historyRecords hold.
		synchronized (model.dataLock) {
			hasHistory = !model.historyRecords.isEmpty();
		}
		ResolveInfo defaultActivity = adapter.getDefaultActivity();
		// With no history there is no past choice to offer, so the button is GONE. That in turn
		// makes showPopupUnchecked list the default row in the popup.
		if (defaultActivity != null && hasHistory) {
			defaultActivityButton.setVisibility(VISIBLE);
			defaultActivityImage.setImageDrawable(defaultActivity.loadIcon(context.getPackageManager()));
		} else {
			defaultActivityButton.setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		IntentChooserModel model = adapter.getDataModel();
		if (model != null) {
			// The observer follows attachment, so a view that is not in a window gets no model
			// callbacks.
			model.registerObserver(k);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		IntentChooserModel model = adapter.getDataModel();
		if (model != null) {
			model.unregisterObserver(k);
		}
		// The listener is removed whether or not the popup is showing; the guarded dismiss then
		// closes any open list.
		getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		if (c()) {
			dismissPopup();
		}
	}
}
