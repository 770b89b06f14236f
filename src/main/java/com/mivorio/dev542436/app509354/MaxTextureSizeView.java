/*
 * Probe view: its first draw stores the canvas's bitmap limits for ImageLoader, after which it
 * leaves the hierarchy.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty view that, the first time it is drawn, records the largest bitmap the canvas takes in
 * ImageLoader, then takes itself out of its parent.
 */
public final class MaxTextureSizeView extends View
{
	public MaxTextureSizeView(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		ImageLoader.maxTextureWidth = canvas.getMaximumBitmapWidth();
		ImageLoader.maxTextureHeight = canvas.getMaximumBitmapHeight();
		// Removal is posted, so the parent is not changed in the middle of its own draw pass; the
		// null check covers a view already detached.
		post(new Runnable() {
			@Override
			public void run()
			{
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null) {
					parent.removeView(MaxTextureSizeView.this);
				}
			}
		});
	}
}
