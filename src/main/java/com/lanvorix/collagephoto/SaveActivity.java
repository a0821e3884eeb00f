/*
 * A titleless screen showing the image at the path in the extra "linksave". It is decoded at full
 * size into one ImageView on black, which stays empty when decoding fails.
 */
package com.lanvorix.collagephoto;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows the saved image whose path comes in the extra "linksave".
 */
public class SaveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setImageBitmap(ImageUtils.decodeFile(getIntent().getStringExtra("linksave")));
		setContentView(image);
	}
}
