package com.mivorio.dev542436.app509354;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for backing the {@link ActivityChooserView}'s list. The backing data
 * model is provided by a {@link IntentChooserModel}.
 */
final class ActivityChooserAdapter extends BaseAdapter {

	final ActivityChooserView chooserView;

	/**
	 * The maximal number of items to show in the list when not expanded.
	 */
	private int maxActivities;

	/**
	 * The backing data model.
	 */
	private IntentChooserModel dataModel;

	/**
	 * Whether to show the default activity.
	 */
	private boolean showDefault;

	/**
	 * Whether to highlight the default activity.
	 */
	private boolean highlightDefault;

	/**
	 * Whether to show the footer view.
	 */
	private boolean showFooter;

	/**
	 * Creates a new instance.
	 * 
	 * @param chooserview
	 */
	private ActivityChooserAdapter(ActivityChooserView chooserview) {
		maxActivities = 4;
		showDefault = true;
		chooserView = chooserview;
	}

	/**
	 * Returns the width of the widest row. The cap is lifted while measuring so rows past it are
	 * counted, and it is restored before returning.
	 */
	public final int getMaxItemWidth() {
		int w = 0;

		int maxShown = maxActivities;
		maxActivities = Integer.MAX_VALUE;
		// Mode 0 is UNSPECIFIED, so each row reports its natural size.
		int widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
		int heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
		int count = getCount();
		View view = null;
		for (int i = 0; i < count; i++) {
			// The previous row goes back in as convertView, so views are reused rather than
			// inflated for every row.
			view = getView(i, view, null);
			view.measure(widthSpec, heightSpec);
			w = Math.max(w, view.getMeasuredWidth());
		}

		maxActivities = maxShown;
		return w;
	}

	/**
	 * Sets the maximum number of activities to display.
	 * 
	 * @param maxCount
	 *            The maximum number of activities to display.
	 */
	public final void setMaxActivityCount(int maxCount) {
		// Refreshes only when the value actually changes.
		if (maxActivities != maxCount) {
			maxActivities = maxCount;
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets a data model to back this adapter.
	 * 
	 * @param dataModel
	 *            The backing data.
	 */
	public final void setDataModel(IntentChooserModel dataModel) {
		// Observers are moved only while the chooser view is shown. An IllegalStateException from
		// unregistering is ignored.
		IntentChooserModel oldDataModel = chooserView.adapter.dataModel;
		if (oldDataModel != null && chooserView.isShown()) {
			try {
				oldDataModel.unregisterObserver(chooserView.k);
			} catch (IllegalStateException e) {

			}
		}

		this.dataModel = dataModel;

		if (dataModel != null && chooserView.isShown()) {
			dataModel.registerObserver(chooserView.k);
		}

		// Always notifies, even when the same model is set again.
		notifyDataSetChanged();
	}

	/**
	 * Sets whether to show the footer view, i.e. "See all".
	 * 
	 * @param showFooterView
	 *            Whether to show the footer.
	 */
	public final void setShowFooterView(boolean showFooterView) {
		if (showFooter != showFooterView) {
			showFooter = showFooterView;
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets whether to show the default activity.
	 * 
	 * @param showDefaultActivity
	 *            Whether to show the default activity.
	 * @param highlightDefaultActivity
	 *            Whether to highlight the default activity.
	 */
	public final void setShowDefaultAndHighlight(boolean showDefaultActivity,
			boolean highlightDefaultActivity) {
		if (showDefault != showDefaultActivity
				|| highlightDefault != highlightDefaultActivity) {
			showDefault = showDefaultActivity;
			highlightDefault = highlightDefaultActivity;
			notifyDataSetChanged();
		}
	}

	/**
	 * Gets whether to show the default activity.
	 */
	public final boolean isShowDefaultActivity() {
		return showDefault;
	}

	@Override
	public final int getCount() {
		// Needs a non-null model. Example: 6 activities, default hidden and present, cap 4, footer
		// on gives 6-1=5, then min 4, then +1 = 5.
		int count = dataModel.getActivityCount();

		if (!showDefault && dataModel.getDefaultActivity() != null) {
			count--;
		}

		count = Math.min(count, maxActivities);

		if (showFooter) {
			count++;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case 0:
			// A hidden default shifts model indexes by one, so list position 0 reads model index
			// 1.
			if (!showDefault && dataModel.getDefaultActivity() != null) {
				position++;
			}
			return dataModel.getActivity(position);
		case 1:
			return null;
		}
		// Not reached while getItemViewType returns only 0 or 1.
		throw new IllegalArgumentException();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		// The footer is the last row, and only when the footer is enabled.
		if (showFooter && position == getCount() - 1) {
			return 1;
		}
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			// Reuse depends on the view id. Footer rows get id 1, so they are never reused as
			// activity rows.
			if (convertView == null
					|| convertView.getId() != R.id.abs__list_item) {
				LayoutInflater layoutinflater = LayoutInflater
						.from(chooserView.getContext());
				convertView = layoutinflater.inflate(
						R.layout.abs__activity_chooser_view_list_item, parent,
						false);
			}

			PackageManager packagemanager = chooserView.context
					.getPackageManager();
			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.abs__icon);
			ResolveInfo resolveinfo = (ResolveInfo) getItem(position);
			imageview.setImageDrawable(resolveinfo.loadIcon(packagemanager));
			TextView textview = (TextView) convertView
					.findViewById(R.id.abs__title);
			textview.setText(resolveinfo.loadLabel(packagemanager));
			if (ActivityChooserView.t) {
				// Only row 0 is highlighted, and only while the default is shown and highlighting
				// is on. Every other reused row is set back to not activated.
				if (showDefault && position == 0 && highlightDefault) {
					convertView.setActivated(true);
				} else {
					convertView.setActivated(false);
				}
			}
			return convertView;
		case 1:
			// The footer text is set only when the view is inflated; a reused footer keeps its
			// text.
			if (convertView == null || convertView.getId() != 1) {
				LayoutInflater layoutinflater1 = LayoutInflater
						.from(chooserView.getContext());
				convertView = layoutinflater1.inflate(
						R.layout.abs__activity_chooser_view_list_item, parent,
						false);
				convertView.setId(1);
				TextView textview1 = (TextView) convertView
						.findViewById(R.id.abs__title);
				textview1.setText(chooserView.context
						.getString(R.string.activity_chooser_view_see_all));
			}

			return convertView;
		}
		throw new IllegalArgumentException();
	}

	@Override
	public final int getViewTypeCount() {
		// Must be larger than any type getItemViewType returns, which is 0 or 1.
		return 3;
	}

	public final ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}

	public final int getActivityCount() {
		return dataModel.getActivityCount();
	}

	public final int getMaxActivityCount() {
		return maxActivities;
	}

	public final IntentChooserModel getDataModel() {
		return dataModel;
	}

	/**
	 * The byte is ignored; it only picks this constructor.
	 */
	ActivityChooserAdapter(ActivityChooserView view, byte dummy) {
		this(view);
	}
}
