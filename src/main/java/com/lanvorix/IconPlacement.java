/*
 * A holder pairing a FrameLayout.LayoutParams with a width, height and left and top margin. All
 * fields are public and mutable, and the constructor only stores them, without copying them into
 * params.
 */
package com.lanvorix;

import android.widget.FrameLayout;

public class IconPlacement {
	public FrameLayout.LayoutParams params;
	public int width;
	public int height;
	public int leftMargin;
	public int topMargin;

	public IconPlacement(FrameLayout.LayoutParams params, int width, int height,
			int leftMargin, int topMargin) {
		this.params = params;
		this.width = width;
		this.height = height;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
	}
}
