/*
 * A view that draws one bitmap scaled to cover its whole area, centred, plus an offset built up by
 * dragging. onDraw rebuilds the matrix from the current size and offsets on every pass. Touch
 * handling only changes the offsets while the view is enabled.
 */
package com.lanvorix.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * A photo that fills its slot; while enabled, a drag moves it.
 */
public class CollagePhotoView extends View {
	private final Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private Uri stream;
	/**
	 * The offsets are the total drag so far; lastX and lastY hold the previous touch point.
	 */
	private float offsetX, offsetY, lastX, lastY;

	public CollagePhotoView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setStreamBitmap(Uri stream) {
		this.stream = stream;
	}

	public Uri getStream() {
		return stream;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The cover scale takes the larger ratio: a 400x300 view and an 800x400 bitmap give
		// max(0.5, 0.75) = 0.75, so a 600x300 image shifted left by (400 - 600) / 2 = -100.
		float scale = Math.max((float) getWidth() / bitmap.getWidth(),
				(float) getHeight() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2 + offsetX,
				(getHeight() - bitmap.getHeight() * scale) / 2 + offsetY);
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Returning false when disabled leaves the touch to other views.
			return false;
		}
		// Only moves add to the offset; a down event just records the point, so a new drag doesn't
		// jump.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			offsetX += event.getX() - lastX;
			offsetY += event.getY() - lastY;
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
