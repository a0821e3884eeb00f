/*
 * A FrameLayout whose drawing is limited to a closed polygon. The polygon is filled with one
 * colour, and its children are drawn over the fill inside the same outline.
 */
package com.lanvorix.collagephoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A photo slot: fills its polygon with a colour and clips its children to it.
 */
public class CollageSlotView extends FrameLayout {
	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CollageSlotView(Context context, List<Point> points, int color) {
		super(context);
		// The first point starts the path and each later one adds a straight edge; close joins the
		// last point back to the first. An empty list leaves an empty path.
		for (int i = 0; i < points.size(); i++) {
			if (i == 0) {
				path.moveTo(points.get(i).x, points.get(i).y);
			} else {
				path.lineTo(points.get(i).x, points.get(i).y);
			}
		}
		path.close();
		paint.setColor(color);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// save and restore confine the clip to this view's drawing, so siblings drawn afterwards
		// are not cut.
		canvas.save();
		canvas.clipPath(path);
		canvas.drawPath(path, paint);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
