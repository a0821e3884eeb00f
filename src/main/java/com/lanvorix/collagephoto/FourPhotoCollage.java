package com.lanvorix.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanvorix.utils.FileUtils;

/**
 * Holds the photos picked for a collage. The one-, two- and three-photo collages share this
 * implementation.
 */
public class FourPhotoCollage {
	public static Bitmap bitmap1, bitmap2, bitmap3, bitmap4;

	/**
	 * Decodes the picked image (a content or file Uri), sampled to about the frame width, into
	 * bitmap<photoNumber>; that field is null when the image can't be decoded.
	 */
	public static void loadBitmaps(Context context, int frameIndex, int photoNumber, Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = FileUtils.decodeBitmap(context.getContentResolver().openInputStream(uri),
					MainMagazineActivity.frameWidth);
		} catch (Exception e) {
			bitmap = null;
		}
		if (photoNumber == 1) {
			bitmap1 = bitmap;
		} else if (photoNumber == 2) {
			bitmap2 = bitmap;
		} else if (photoNumber == 3) {
			bitmap3 = bitmap;
		} else if (photoNumber == 4) {
			bitmap4 = bitmap;
		}
	}

	public static void release() {
		FileUtils.recycleBitmap(bitmap1);
		FileUtils.recycleBitmap(bitmap2);
		FileUtils.recycleBitmap(bitmap3);
		FileUtils.recycleBitmap(bitmap4);
		bitmap1 = bitmap2 = bitmap3 = bitmap4 = null;
	}
}
