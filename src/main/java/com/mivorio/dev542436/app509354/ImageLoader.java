/*
 * Static helper that decodes a drawable resource at a power-of-two sample size chosen from its
 * bounds and the recorded texture limits.
 */
package com.mivorio.dev542436.app509354;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a screen's background image, scaled down by powers of two until it fits the largest
 * bitmap the device can draw.
 */
public final class ImageLoader
{
	/** The largest bitmap size the device draws; 0 or less while not known (no scaling then). */
	public static int maxTextureWidth;
	public static int maxTextureHeight;

	private ImageLoader()
	{
	}

	public static void load(ImageView view, Resources resources, int resId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);

		int sampleSize = 1;
		if (maxTextureWidth > 0 && maxTextureHeight > 0) {
			// Doubles until both sides fit: a 4000 by 3000 image against a 2048 limit gives 2
			// (2000 by 1500).
			while (options.outWidth / sampleSize > maxTextureWidth
					|| options.outHeight / sampleSize > maxTextureHeight) {
				sampleSize *= 2;
			}
		}

		// Fresh options, so inJustDecodeBounds is off and this pass decodes pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		view.setImageBitmap(BitmapFactory.decodeResource(resources, resId, options));
	}
}
