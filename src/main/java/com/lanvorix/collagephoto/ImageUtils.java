/*
 * Bitmap helpers for the collage screens. They capture a view into a bitmap, decode files at full
 * or capped size, and decode assets at full or half size. They also make a FrameLayout placed by
 * its top-left margins.
 */
package com.lanvorix.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvorix.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * Draws the view into a bitmap of its size.
	 */
	public static Bitmap captureView(View view) {
		// The view must already be laid out; a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap decodeFile(String path) {
		// Decodes at full size with no sampling; null when the file is missing or not an image.
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap decodeScaledFile(File file, int maxSide) {
		// Both sides end up at most maxSide, as done by FileUtils.decodeBitmap.
		return FileUtils.decodeBitmap(file.getPath(), maxSide);
	}

	public static Bitmap decodeAsset(String path, Context context) {
		// Note the swapped argument order compared with the private overload; a sample size of 1
		// keeps full size.
		return decodeAsset(context, path, 1);
	}

	/**
	 * The fallback decoder: the asset at half size.
	 */
	public static Bitmap loadAssetBitmap(Context context, String path) {
		return decodeAsset(context, path, 2);
	}

	private static Bitmap decodeAsset(Context context, String path, int sampleSize) {
		try {
			InputStream in = context.getAssets().open(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each side, so a 1000x800 asset decodes to 500x400.
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// A missing asset gives null instead of an exception.
			return null;
		}
	}

	public static FrameLayout createFrameLayout(Context context, int left, int top, int width,
			int height) {
		FrameLayout layout = new FrameLayout(context);
		// Anchored at the top left, unlike FileUtils.createFrameLayout, which anchors at the
		// bottom left.
		layout.setLayoutParams(FileUtils.createParams(left, top, width, height, Gravity.TOP | Gravity.LEFT));
		return layout;
	}
}
