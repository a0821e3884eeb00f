package com.lanvorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File, bitmap and view helpers shared by the screens.
 */
public class FileUtils {
	private static int uniqueCounter = 0;

	public static boolean createDirectory(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * A prefix for a file name that no earlier call has returned.
	 */
	public static synchronized String generateUniquePrefix() {
		uniqueCounter++;
		return System.currentTimeMillis() + "_" + uniqueCounter + "_";
	}

	/**
	 * Reads the text of a file when the path names one that exists, else of the asset at that
	 * path; null when neither can be read.
	 */
	public static String readTextFromAssets(Context context, String path) {
		try {
			InputStream in = fileExists(path) ? new FileInputStream(path) : context.getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Copies everything from in to out, then closes both.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static boolean assetExists(Context context, String path) {
		try {
			context.getAssets().open(path).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void deleteRecursive(File fileOrDirectory) {
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Decodes the image file so that neither side is over maxSide; null when it can't be decoded.
	 */
	public static Bitmap decodeBitmap(String path, int maxSide) {
		try {
			return decodeBitmap(new FileInputStream(path), maxSide);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads the stream to its end and closes it, then decodes the image data sampled down by powers
	 * of two and scaled so that neither side is over maxSide; null when the data is not an image.
	 */
	public static Bitmap decodeBitmap(InputStream in, int maxSide) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		byte[] data = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int longest = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while (longest / (options.inSampleSize * 2) >= maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSide) {
			return bitmap;
		}
		float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
		recycleBitmap(bitmap);
		return scaled;
	}

	public static ImageView createBackButton(Context context, int left, int top, int width, int height) {
		ImageView view = new ImageView(context);
		view.setLayoutParams(createParams(left, top, width, height, Gravity.TOP | Gravity.LEFT));
		return view;
	}

	public static ImageView createDeleteButton(Context context, int left, int top, int width, int height) {
		return createBackButton(context, left, top, width, height);
	}

	/**
	 * Placed at the top right: left is the button's right margin.
	 */
	public static ImageView createNextButton(Context context, int right, int top, int width, int height) {
		ImageView view = new ImageView(context);
		FrameLayout.LayoutParams params = createParams(0, top, width, height, Gravity.TOP | Gravity.RIGHT);
		params.rightMargin = right;
		view.setLayoutParams(params);
		return view;
	}

	public static TextView createTextView(Context context, int left, int top, int width, int height) {
		TextView view = new TextView(context);
		view.setLayoutParams(createParams(left, top, width, height, Gravity.TOP | Gravity.LEFT));
		return view;
	}

	public static LinearLayout createLinearLayout(Context context, int left, int top, int width, int height) {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(createParams(left, top, width, height, Gravity.TOP | Gravity.LEFT));
		return layout;
	}

	/**
	 * Placed at the bottom left, under the panel's buttons.
	 */
	public static FrameLayout createFrameLayout(Context context, int left, int top, int width, int height) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(createParams(left, top, width, height, Gravity.BOTTOM | Gravity.LEFT));
		return layout;
	}

	public static FrameLayout.LayoutParams createParams(int left, int top, int width, int height, int gravity) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.gravity = gravity;
		params.leftMargin = left;
		params.topMargin = top;
		return params;
	}
}
