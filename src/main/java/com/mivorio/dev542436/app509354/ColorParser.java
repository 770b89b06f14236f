/*
 * Wraps Color.parseColor so the screens parse colours in one place.
 */
package com.mivorio.dev542436.app509354;

import android.graphics.Color;

/**
 * Parses a colour string such as "#bebebe"; an unknown string throws IllegalArgumentException,
 * which the screens catch to keep the layout's colour.
 */
final class ColorParser {
	private ColorParser() {
	}

	static int parse(String color) {
		return Color.parseColor(color);
	}
}
