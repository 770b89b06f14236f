/*
 * Feeds the dashboard grid: the titles come from a resource array and the class names from the
 * dashboard acting as ClassListProvider. update reads both arrays again, and release empties them.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The dashboard's buttons: one per entry of activity_000_titles. A button is enabled only when the
 * provider names a class at its position.
 */
final class DashboardGridAdapter extends BaseAdapter
{
	private final ClassListProvider provider;
	private String[] titles;
	private String[] classes;

	DashboardGridAdapter(Dashboard_000 dashboard)
	{
		// Set before load, which reads the class names through it.
		provider = dashboard;
		load(dashboard);
	}

	private void load(Context context)
	{
		titles = context.getResources().getStringArray(R.array.activity_000_titles);
		classes = provider.getClassNamesArray(context);
	}

	/** Reads the arrays again, e.g. after a change of language. */
	public void update(Dashboard_000 dashboard)
	{
		load(dashboard);
		notifyDataSetChanged();
	}

	/** Drops the buttons when the dashboard goes away. */
	public void release()
	{
		// Empty arrays rather than null, so getCount returns 0 and no later call meets a null
		// array.
		titles = new String[0];
		classes = new String[0];
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount()
	{
		// The titles decide the count; any class names beyond it are never used.
		return titles.length;
	}

	@Override
	public Object getItem(int position)
	{
		return titles[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Six titles and four class names give false here, and only buttons 0 to 3 are enabled.
		return classes.length >= titles.length;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return position < classes.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is reused as it is; the casts need the layout's root to be a TextView.
		TextView button = (TextView) convertView;
		if (button == null) {
			button = (TextView) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.dashboard_button, parent, false);
		}
		button.setText(titles[position]);
		button.setEnabled(isEnabled(position));
		return button;
	}
}
