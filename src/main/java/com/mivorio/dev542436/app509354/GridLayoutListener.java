/*
 * Global layout listener that picks the grid's columns from its laid-out size; for example 1080 by
 * 600 gives three.
 */
package com.mivorio.dev542436.app509354;

import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Sets the dashboard grid's column count once it is laid out: three columns when the grid is
 * wider than high, two otherwise. It runs once.
 */
final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private final Dashboard_000 dashboard;

	GridLayoutListener(Dashboard_000 dashboard)
	{
		this.dashboard = dashboard;
	}

	@Override
	public void onGlobalLayout()
	{
		GridView gridView = (GridView) dashboard.findViewById(R.id.gridview);
		// Removed before setNumColumns, which may lay the grid out again; otherwise every later
		// layout would recount the columns.
		gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		gridView.setNumColumns(gridView.getWidth() > gridView.getHeight() ? 3 : 2);
	}
}
