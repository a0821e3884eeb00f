/*
 * An ImageView subclass that adds only a context-taking constructor and no behavior of its own.
 */
package com.lanvorix.views;

import android.content.Context;
import android.widget.ImageView;

public class ThumbnailView extends ImageView {
	public ThumbnailView(Context context) {
		super(context);
	}
}
