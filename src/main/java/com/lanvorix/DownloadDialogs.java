/*
 * Builds a download progress dialog that cannot be cancelled with the back key. It shows the
 * caller's icon view at the top, a "Download..." caption, a green "Cancel Download" bar at the
 * bottom and a banner ad above it, all sized from the width argument. The dialog, its cancel label
 * and the ad view live in static fields, so each call replaces the previous ones. The bar's click
 * handler dismisses whatever dialog the static field holds at click time.
 */
package com.lanvorix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.lanvorix.views.ThumbnailView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class DownloadDialogs {
	static Dialog dialog;
	public static TextView cancelButton;
	static AdView adView;

	public static Dialog createDownloadDialog(Context context,
			ThumbnailView iconView, int width, int height) {
		dialog = new Dialog(context, R.style.NewDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		// Sizes below are fractions of width. For width 500 the icon is 100 px square, the caption
		// starts 120 px down, and the cancel bar is 300 x 50 px, 15 px above the bottom. The ad
		// sits 70 px above the bottom, clear of the bar, which ends 65 px up.
		dialog.getWindow().setLayout(width, height);
		// Back presses and outside taps are ignored, so the cancel bar is the only control here
		// that closes the dialog.
		dialog.setCancelable(false);

		FrameLayout layoutRootDialog = (FrameLayout) dialog
				.findViewById(R.id.layout_root_dialog);
		layoutRootDialog.setBackgroundResource(R.drawable.corner_background);
		

		FrameLayout.LayoutParams paramsIconView = new FrameLayout.LayoutParams(
				(int) (width * 0.2), (int) (width * 0.2));
		paramsIconView.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// The icon's top margin uses MenuActivity.screenWidth rather than width, so it follows the
		// screen size, not the dialog size.
		paramsIconView.topMargin = (int) (MenuActivity.screenWidth * 0.03);

		iconView.setLayoutParams(paramsIconView);
		layoutRootDialog.addView(iconView);

		// "Download..." caption
		TextView caption = new TextView(context);
		FrameLayout.LayoutParams paramsCaption = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsCaption.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		paramsCaption.topMargin = (int) (width * 0.24);
		caption.setLayoutParams(paramsCaption);
		caption.setTextAppearance(context, android.R.style.TextAppearance_Small);
		caption.setTextColor(Color.parseColor("#1cf2cc"));
		caption.setText("Download...");
		layoutRootDialog.addView(caption);

		// Cancel Button Layout
		FrameLayout layoutCancelButton = new FrameLayout(context);
		FrameLayout.LayoutParams paramsCancelButtonLayout = new FrameLayout.LayoutParams(
				(int) (width * 0.6), (int) (width * 0.1));
		layoutCancelButton.setBackgroundColor(Color.parseColor("#58c556"));
		paramsCancelButtonLayout.gravity = Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL;
		paramsCancelButtonLayout.bottomMargin = (int) (width * 0.03);
		layoutCancelButton.setLayoutParams(paramsCancelButtonLayout);

		// Cancel Button
		cancelButton = new TextView(context);
		FrameLayout.LayoutParams paramsCancelButton = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsCancelButton.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		cancelButton.setLayoutParams(paramsCancelButton);
		cancelButton.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		cancelButton.setTextColor(Color.parseColor("#ffffff"));
		cancelButton.setText("Cancel Download");
		layoutCancelButton.addView(cancelButton);

		layoutRootDialog.addView(layoutCancelButton);

		layoutCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					}
				}
				catch(IllegalArgumentException ex){}
				catch(Exception ex){}
				finally{
					// Clears the static field even when dismiss throws, so the field is null after
					// every tap; any exception from dismissing is swallowed.
					dialog = null;
				}
			}

		});

		// -----------------------------------------
		// Create an ad.
		adView = new AdView(context, Config.adPlacementId, AdSize.BANNER_HEIGHT_50);
		// Show the ad at bottom parent layout
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		params.bottomMargin = (int) (width * 0.14);
		adView.setLayoutParams(params);
		layoutRootDialog.addView(adView);

		// start load ad
		adView.loadAd();
		// register a test device for ads
		AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
		// -----------------------------------------

		return dialog;
	}

	

}
