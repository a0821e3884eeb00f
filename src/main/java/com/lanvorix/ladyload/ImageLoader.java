package com.lanvorix.ladyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lanvorix.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from an http(s) URL, a file path or an asset path off the UI thread, sampled down
 * to about the requested size, and sets them on their views on the UI thread.
 */
public class ImageLoader {
	private final Context context;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void displayImage(final String source, final ImageView view, final int size) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(source, size);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}

	private Bitmap decode(String source, int size) {
		try {
			InputStream in;
			if (source.startsWith("http://") || source.startsWith("https://")) {
				in = new URL(source).openStream();
			} else if (new File(source).exists()) {
				in = new FileInputStream(source);
			} else {
				in = context.getAssets().open(source);
			}
			return FileUtils.decodeBitmap(in, size);
		} catch (Exception e) {
			return null;
		}
	}
}
