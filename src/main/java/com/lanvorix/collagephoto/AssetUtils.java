package com.lanvorix.collagephoto;

import android.content.Context;
import android.content.res.AssetManager;

import com.lanvorix.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AssetUtils {

	/**
	 * Copies every file of the asset folder into toDir; a missing folder copies nothing.
	 */
	public static void copyAssetFolder(Context context, AssetManager assetManager,
			String assetFolder, String toDir) throws IOException {
		for (String name : assetManager.list(assetFolder)) {
			FileUtils.copyStream(assetManager.open(assetFolder + "/" + name),
					new FileOutputStream(new File(toDir, name)));
		}
	}
}
