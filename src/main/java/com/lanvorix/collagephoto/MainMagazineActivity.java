/*
 * Builds a photo-collage screen: a frame image is loaded from a theme file or a bundled asset,
 * sized to the display, and layered over a slot the user fills with a gallery photo. The "type"
 * extra fixes how many photo labels show, and only type 1 builds a slot in setupFrame. Picking a
 * label sets selectedSlot, which becomes the gallery request code; onActivityResult hands the
 * returned URI to LoadPhotoTask, which decodes it through a per-type holder class and puts a
 * CollagePhotoView into the slot. Saving captures photoFrame, writes a JPEG off the UI thread,
 * then opens SaveActivity directly or after a loaded interstitial closes.
 */
package com.lanvorix.collagephoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvorix.AppPaths;
import com.lanvorix.Config;
import com.lanvorix.R;
import com.lanvorix.ladyload.ImageLoader;
import com.lanvorix.utils.FileUtils;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainMagazineActivity extends Activity {

	/**
	 * Static, so setupFrame's sizes are shared by every instance and readable from other classes;
	 * these start values hold only until setupFrame first runs.
	 */
	public static int frameWidth = 1200;
	public static int frameHeight = 1900;

	InterstitialAd interstitialAd;

	private int pickType, frameIndex;
	/**
	 * Holds 1 to 4 once a label is picked and is then used as the gallery request code; it stays 0
	 * until then.
	 */
	private int selectedSlot = 0;
	/**
	 * Frame bitmap width divided by height; setupFrame divides by it to get frameHeight.
	 */
	private float aspectRatio;

	FrameLayout frameContainer, photoFrame;
	TextView pic1Label, pic2Label, pic3Label, pic4Label;

	Animation rotateAnimation, scaleAnimation, moveAnimation;

	public CollageSlotView slot1View;
	public CollageSlotView slot2View;
	public CollageSlotView slot3View;
	public CollageSlotView slot4View;
	CollagePhotoView photoView1;
	CollagePhotoView photoView2;
	CollagePhotoView photoView3;
	CollagePhotoView photoView4;

	LinearLayout frameLayoutContainer, imageLayout, styleContainer,
			styleLayout;

	ImageLoader imageLoader;

	AdView adView;

	/**
	 * Carries the saved file path from SaveImageTask to the ad listener, which opens SaveActivity
	 * only after the ad closes.
	 */
	String savedLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_magazine_main);
		imageLoader = new ImageLoader(this);
		pickType = getIntent().getIntExtra("type", 1);
		frameIndex = getIntent().getIntExtra("current_index_frame", 1);

		frameContainer = (FrameLayout) findViewById(R.id.FrameLayout1);
		frameLayoutContainer = (LinearLayout) findViewById(R.id.layout_frame);
		imageLayout = (LinearLayout) findViewById(R.id.layout_item_image);
		imageLayout.setVisibility(View.GONE);
		styleLayout = (LinearLayout) findViewById(R.id.layoutStyle);
		styleContainer = (LinearLayout) findViewById(R.id.layoutStyleContain);
		styleLayout.setVisibility(View.GONE);

		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.clockwise_rotate);
		// With one repeat in REVERSE mode the rotation plays forward and then back, so the slot
		// ends where it started.
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		rotateAnimation.setRepeatCount(1);

		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		scaleAnimation.setDuration(1000);
		// Pulses the first label without end, one second each way, until doActionChoiceImage
		// clears it.
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.REVERSE);

		moveAnimation = AnimationUtils.loadAnimation(this, R.anim.move);

		pic1Label = (TextView) findViewById(R.id.textPic1);
		pic2Label = (TextView) findViewById(R.id.textPic2);
		pic3Label = (TextView) findViewById(R.id.textPic3);
		pic4Label = (TextView) findViewById(R.id.textPic4);

		// Types 1, 2 and 3 hide the labels past their photo count; type 4, or any other value,
		// leaves all four visible.
		if (pickType == 3) {
			pic4Label.setVisibility(View.GONE);
		}

		if (pickType == 2) {
			pic4Label.setVisibility(View.GONE);
			pic3Label.setVisibility(View.GONE);
		}

		if (pickType == 1) {
			pic4Label.setVisibility(View.GONE);
			pic3Label.setVisibility(View.GONE);
			pic2Label.setVisibility(View.GONE);
		}

		pic1Label.startAnimation(scaleAnimation);

		// populateThumbnails runs after setupFrame because it sizes the thumbnail strip from the
		// frameWidth computed there.
		setupFrame();

		populateThumbnails();
		if (photoView1 != null) {
			photoView1.setEnabled(false);
		}
		if (photoView2 != null) {
			photoView2.setEnabled(false);
		}
		if (photoView3 != null) {
			photoView3.setEnabled(false);
		}
		if (photoView4 != null) {
			photoView4.setEnabled(false);
		}

		// ads
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(Config.INTERSTITIAL_AD_ID);
		// The listener loads the next ad before opening SaveActivity, so a later save can show an
		// ad again.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				openSaveActivity(savedLink);
			}
		});
		loadInterstitialAd();
	}

	public void openSaveActivity(String link) {
		Intent intent = new Intent(MainMagazineActivity.this,
				SaveActivity.class);
		intent.putExtra("linksave", link);
		startActivity(intent);
	}

	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("F41EA07640A87B33993AE8FB14505757").build();
		interstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();

		// LoadPhotoTask reads decoded photos from static fields of these four classes, so each is
		// released when the screen is destroyed.
		FourPhotoCollage.release();
		ThreePhotoCollage.release();
		TwoPhotoCollage.release();
		SinglePhotoCollage.release();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Done button of the style panel: hides it and brings the frame toolbar back with the slide
	 * animation.
	 */
	public void doActionChangeBackground(View v) {
		switch (v.getId()) {
		case R.id.textDoneChangeStyle:
			styleLayout.setVisibility(View.GONE);
			frameLayoutContainer.setVisibility(View.VISIBLE);
			frameLayoutContainer.startAnimation(moveAnimation);
			break;
		}
	}

	public void doActionFrameFuture(View v) {
		switch (v.getId()) {
		case R.id.textStyle:
			frameLayoutContainer.setVisibility(View.GONE);
			styleLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Done resets all labels to white and disables every photo view; Change Image opens the
	 * gallery.
	 */
	public void doActionImageFuture(View v) {
		switch (v.getId()) {
		case R.id.textDoneImage:
			imageLayout.setVisibility(View.GONE);
			frameLayoutContainer.setVisibility(View.VISIBLE);
			frameLayoutContainer.startAnimation(moveAnimation);

			if (pic1Label != null) {
				pic1Label.setTextColor(Color.WHITE);
			}
			if (pic2Label != null) {
				pic2Label.setTextColor(Color.WHITE);
			}
			if (pic3Label != null) {
				pic3Label.setTextColor(Color.WHITE);
			}
			if (pic4Label != null) {
				pic4Label.setTextColor(Color.WHITE);
			}

			if (photoView1 != null) {
				photoView1.setEnabled(false);
			}
			if (photoView2 != null) {
				photoView2.setEnabled(false);
			}
			if (photoView3 != null) {
				photoView3.setEnabled(false);
			}
			if (photoView4 != null) {
				photoView4.setEnabled(false);
			}
			break;
		}

		switch (v.getId()) {
		case R.id.textChangeImage:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The request code is the chosen slot number; with selectedSlot still 0,
			// onActivityResult matches no branch and the picked photo is dropped.
			startActivityForResult(intent, selectedSlot);
			break;
		}
	}

	public void doActionSaveAndBack(View v) {
		int selectedId = v.getId();
		if (selectedId == R.id.textSave) {
			// The whole photoFrame is captured, so the frame overlay and the slot photo are saved
			// as one image.
			Bitmap bmResult = ImageUtils.captureView(photoFrame);
			new SaveImageTask(bmResult, true).execute();
		}
		if (selectedId == R.id.textBack) {
			finish();
		}
	}

	/**
	 * Opens the image panel for the tapped label: that label turns green, its slot view plays the
	 * rotation, only its photo view is enabled, and selectedSlot records its number.
	 */
	public void doActionChoiceImage(View v) {
		int id = v.getId();
		// Stops the pulse started in onCreate once any label is tapped.
		pic1Label.clearAnimation();

		imageLayout.setVisibility(View.VISIBLE);
		frameLayoutContainer.setVisibility(View.GONE);
		imageLayout.startAnimation(moveAnimation);
		styleLayout.setVisibility(View.GONE);

		switch (id) {
		case R.id.textPic1:
			if (pic1Label != null) {
				pic1Label.setTextColor(Color.GREEN);
			}
			if (pic2Label != null) {
				pic2Label.setTextColor(Color.WHITE);
			}
			if (pic3Label != null) {
				pic3Label.setTextColor(Color.WHITE);
			}
			if (pic4Label != null) {
				pic4Label.setTextColor(Color.WHITE);
			}

			if (slot1View != null) {
				slot1View.startAnimation(rotateAnimation);
			}

			if (photoView1 != null) {
				photoView1.setEnabled(true);
			}
			if (photoView2 != null) {
				photoView2.setEnabled(false);
			}
			if (photoView3 != null) {
				photoView3.setEnabled(false);
			}
			if (photoView4 != null) {
				photoView4.setEnabled(false);
			}
			selectedSlot = 1;
			break;
		case R.id.textPic2:
			if (pic2Label != null) {
				pic2Label.setTextColor(Color.GREEN);
			}
			if (pic1Label != null) {
				pic1Label.setTextColor(Color.WHITE);
			}
			if (pic3Label != null) {
				pic3Label.setTextColor(Color.WHITE);
			}
			if (pic4Label != null) {
				pic4Label.setTextColor(Color.WHITE);
			}

			if (slot2View != null) {
				slot2View.startAnimation(rotateAnimation);
			}
			if (photoView1 != null) {
				photoView1.setEnabled(false);
			}
			if (photoView2 != null) {
				photoView2.setEnabled(true);
			}
			if (photoView3 != null) {
				photoView3.setEnabled(false);
			}
			if (photoView4 != null) {
				photoView4.setEnabled(false);
			}
			selectedSlot = 2;
			break;
		case R.id.textPic3:
			if (pic3Label != null) {
				pic3Label.setTextColor(Color.GREEN);
			}
			if (pic2Label != null) {
				pic2Label.setTextColor(Color.WHITE);
			}
			if (pic1Label != null) {
				pic1Label.setTextColor(Color.WHITE);
			}
			if (pic4Label != null) {
				pic4Label.setTextColor(Color.WHITE);
			}

			if (slot3View != null) {
				slot3View.startAnimation(rotateAnimation);
			}
			if (photoView1 != null) {
				photoView1.setEnabled(false);
			}
			if (photoView2 != null) {
				photoView2.setEnabled(false);
			}
			if (photoView3 != null) {
				photoView3.setEnabled(true);
			}
			if (photoView4 != null) {
				photoView4.setEnabled(false);
			}
			selectedSlot = 3;
			break;
		case R.id.textPic4:
			if (pic4Label != null) {
				pic4Label.setTextColor(Color.GREEN);
			}
			if (pic2Label != null) {
				pic2Label.setTextColor(Color.WHITE);
			}
			if (pic3Label != null) {
				pic3Label.setTextColor(Color.WHITE);
			}
			if (pic1Label != null) {
				pic1Label.setTextColor(Color.WHITE);
			}

			if (slot4View != null) {
				slot4View.startAnimation(rotateAnimation);
			}
			if (photoView1 != null) {
				photoView1.setEnabled(false);
			}
			if (photoView2 != null) {
				photoView2.setEnabled(false);
			}
			if (photoView3 != null) {
				photoView3.setEnabled(false);
			}
			if (photoView4 != null) {
				photoView4.setEnabled(true);
			}
			selectedSlot = 4;
			break;
		}
	}

	/**
	 * Loads frame number frameIndex, first from the theme directory and then from assets, decoding
	 * at full size and retrying scaled (720 for files) before closing the screen if both decodes
	 * fail.
	 */
	public void setupFrame() {
		Bitmap bmp = null;
		String backgroundPath = AppPaths.getBorderThemeFile("bother"
				+ frameIndex + ".png");
		if (FileUtils.fileExists(backgroundPath)) {
			// get bmp from file
			bmp = ImageUtils.decodeFile(backgroundPath);

			if (bmp == null) {
				bmp = ImageUtils.decodeScaledFile(new File(backgroundPath), 720);

				if (bmp == null) {
					finish();
					return;
				}
			}

			// If neither the file nor the asset exists, bmp stays null and aspectRatio keeps its
			// earlier value.
			aspectRatio = (float) bmp.getWidth() / bmp.getHeight();
		} else if (FileUtils.assetExists(this, "bother/bother"
				+ frameIndex + ".png")) {
			bmp = ImageUtils.decodeAsset("bother/bother" + frameIndex
					+ ".png", this);

			if (bmp == null) {
				bmp = ImageUtils.loadAssetBitmap(this, "bother/bother"
						+ frameIndex + ".png");
				if (bmp == null) {
					finish();
					return;
				}
			}
			aspectRatio = (float) bmp.getWidth() / bmp.getHeight();
		}

		Display display = getWindowManager().getDefaultDisplay();
		float wRatio = 0.9f;
		// Landscape frames take 98% of the display width, others 90%; for a 1080 px wide display
		// and ratio 0.75 this gives 972 by 1296.
		if (aspectRatio > 1) {
			wRatio = 0.98f;
		}
		frameWidth = (int) (display.getWidth() * wRatio);
		frameHeight = (int) (display.getWidth() * wRatio / aspectRatio);

		// Rebuilding from scratch lets a thumbnail tap swap frames; the old photoFrame and its
		// slot views are dropped.
		frameContainer.removeAllViews();
		photoFrame = new FrameLayout(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frameWidth,
				frameHeight);
		lp.gravity = Gravity.CENTER;
		photoFrame.setBackgroundColor(Color.WHITE);
		photoFrame.setLayoutParams(lp);
		frameContainer.addView(photoFrame);

		// The slot is added before the frame bitmap, so the frame image is drawn above the photo
		// inside photoFrame.
		if (pickType == 1) {
			addCollageLayout();
		}
		addBackground(bmp);
	}

	/**
	 * Covers the whole photoFrame with the frame bitmap as a layout background; with a null bitmap
	 * nothing is added and photoFrame keeps its plain color.
	 */
	public void addBackground(Bitmap fgBitmap) {
		FrameLayout layout = null;
		int top = 0;

		if (frameWidth > 960) {
			top = -0;
		}

		if (fgBitmap != null) {
			layout = ImageUtils.createFrameLayout(this, 0, top, frameWidth,
					frameHeight);
			BitmapDrawable dr = new BitmapDrawable(fgBitmap);
			// setBackground needs API 16, so older systems use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackground(dr);
			} else {
				layout.setBackgroundDrawable(dr);
			}
			photoFrame.addView(layout);
		}
	}

	/**
	 * Builds the single slot for type 1 from the first point list that FrameShapes returns for
	 * this frame and size.
	 */
	public void addCollageLayout() {
		FrameLayout layout1 = null;

		List<Point> points = new ArrayList<Point>();
		if (frameIndex >= 1) {
			photoFrame.setBackgroundColor(Color.BLACK);
			layout1 = ImageUtils.createFrameLayout(this, frameWidth * 0, -(frameHeight * 0),
							frameWidth, frameHeight);
			points = FrameShapes.getSlotPoints(frameIndex, frameWidth,
					frameHeight).get(0);
		}
		slot1View = new CollageSlotView(this, points, Color.DKGRAY);
		layout1.addView(slot1View);

		photoFrame.addView(layout1);

		// After a frame change the earlier photo is reloaded from its stored URI into the new
		// slot, so the choice carries over.
		if ((photoView1 != null) && (photoView1.getBitmap() != null)) {
			Uri s = photoView1.getStream();
			new LoadPhotoTask(this, slot1View, pickType, frameIndex,
					1, s).execute();
		}
	}

	/**
	 * Sizes the style strip at half the frame width by an eighth of it, then tries frames 1 to 60
	 * for type 1 only, skipping indices with no file or asset.
	 */
	public void populateThumbnails() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(int) (frameWidth * 0.5), frameWidth
				/ 8);
		styleContainer.setLayoutParams(lp);

		if (pickType == 1) {
			styleContainer.removeAllViews();
			for (int i = 1; i <= 60; i++) {
				ImageView img = createThumbnail(i);
				if (img != null) {
					styleContainer.addView(img);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with a data URI is handled; the request code picks the slot and
		// photo number.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			if (requestCode == 1) {
				new LoadPhotoTask(this, slot1View, pickType, frameIndex,
						1, data.getData()).execute();
			}
			if (requestCode == 2) {
				new LoadPhotoTask(this, slot2View, pickType, frameIndex,
						2, data.getData()).execute();
			}
			if (requestCode == 3) {
				new LoadPhotoTask(this, slot3View, pickType, frameIndex,
						3, data.getData()).execute();
			}
			if (requestCode == 4) {
				new LoadPhotoTask(this, slot4View, pickType, frameIndex,
						4, data.getData()).execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Makes a square thumbnail an eighth of the frame width (121 px at a 972 px frame) with 10 px
	 * margins, or returns null when frame index has neither a theme file nor an asset.
	 */
	public ImageView createThumbnail(final int index) {
		ImageView item = new ImageView(this);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				frameWidth / 8, frameWidth
				/ 8);
		lp.setMargins(10, 10, 10, 10);
		lp.gravity = Gravity.CENTER;
		item.setLayoutParams(lp);

		String thumbPath = AppPaths.getBorderThemeFile("bother" + index
				+ ".png");
		if (FileUtils.fileExists(thumbPath)) {
			// A theme file is shown as its own thumbnail, while an asset frame shows the separate
			// icon_bother asset although existence was checked on the full frame asset.
			imageLoader.displayImage(thumbPath, item, frameWidth
					/ 8);

			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					frameIndex = index;
					// The ratio is reset before setupFrame, which recomputes it from the new
					// bitmap when one is found.
					aspectRatio = 1.0f;
					setupFrame();
				}
			});
		} else if (FileUtils.assetExists(this,
				"bother/bother" + index + ".png")) {
			imageLoader.displayImage("bother/icon_bother" + index
					+ ".png", item, frameWidth
					/ 8);

			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					frameIndex = index;
					aspectRatio = 1.0f;
					setupFrame();
				}
			});


		} else {
			return null;
		}

		return item;
	}

	/**
	 * Saves a bitmap with a non-cancelable progress dialog and then routes to SaveActivity through
	 * the ad when one is loaded.
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap;
		private String savedPath = "";
		private boolean keepCopy;

		public ProgressDialog progressDialog;

		public SaveImageTask(Bitmap bitmap, boolean keepCopy) {
			this.bitmap = bitmap;
			this.keepCopy = keepCopy;
		}

		public void showProgress() {
			// The dialog is created once and reused if showProgress runs again.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(MainMagazineActivity.this);
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			savedPath = saveBitmapToFile(bitmap);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// saveBitmapToFile returns "" when the write fails, and then nothing is shown.
			if (!savedPath.isEmpty()) {
				savedLink = savedPath;
				// With a loaded ad, SaveActivity opens from onAdClosed instead, using the
				// savedLink set just above.
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					openSaveActivity(savedLink);
				}
			}
		}
	}

	/**
	 * Decodes one picked photo in the background and places it into a slot view on the UI thread.
	 */
	public class LoadPhotoTask extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap;
		int photoNumber;
		CollageSlotView targetSlot;
		Context context;
		Uri photoUri;
		int sourceType;
		/**
		 * The task's own copy of the frame index, fixed at construction, so a frame change during
		 * loading does not alter it.
		 */
		int frameIndex;

		public ProgressDialog progressDialog;

		public LoadPhotoTask(Context context, CollageSlotView view,
				int sourceType, int index, int photoNumber, Uri photoUri) {
			this.targetSlot = view;
			this.photoNumber = photoNumber;
			this.sourceType = sourceType;
			this.context = context;
			this.photoUri = photoUri;
			this.frameIndex = index;
		}

		public void showProgress() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Type 1 always loads photo 1 and passes sourceType where the other types pass the
			// frame index; each type reads back the holder field matching photoNumber, so an
			// unmatched type or number leaves bitmap null.
			if (sourceType == 1) {
				SinglePhotoCollage.loadBitmaps(context, sourceType,
						1, photoUri);
				bitmap = SinglePhotoCollage.bitmap1;
			}
			if (sourceType == 2) {
				TwoPhotoCollage.loadBitmaps(context, frameIndex, photoNumber,
						photoUri);
				if (photoNumber == 1) {
					bitmap = TwoPhotoCollage.bitmap1;
				}
				if (photoNumber == 2) {
					bitmap = TwoPhotoCollage.bitmap2;
				}
			}
			if (sourceType == 3) {
				ThreePhotoCollage.loadBitmaps(context, frameIndex, photoNumber,
						photoUri);
				if (photoNumber == 1) {
					bitmap = ThreePhotoCollage.bitmap1;
				}
				if (photoNumber == 2) {
					bitmap = ThreePhotoCollage.bitmap2;
				}
				if (photoNumber == 3) {
					bitmap = ThreePhotoCollage.bitmap3;
				}
			}
			if (sourceType == 4) {
				FourPhotoCollage.loadBitmaps(context, frameIndex, photoNumber,
						photoUri);
				if (photoNumber == 1) {
					bitmap = FourPhotoCollage.bitmap1;
				}
				if (photoNumber == 2) {
					bitmap = FourPhotoCollage.bitmap2;
				}
				if (photoNumber == 3) {
					bitmap = FourPhotoCollage.bitmap3;
				}
				if (photoNumber == 4) {
					bitmap = FourPhotoCollage.bitmap4;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only the single-photo layout builds a slot; the other types have none to fill.
			if (bitmap == null || targetSlot == null) {
				Toast.makeText(context, "Can't select picture",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			} else {
				// The slot keeps only the new photo view; the outer photoViewN field is replaced,
				// and the stored URI lets addCollageLayout reload it later.
				targetSlot.removeAllViews();
				if (photoNumber == 1) {
					photoView1 = new CollagePhotoView(MainMagazineActivity.this, bitmap);
					photoView1.setStreamBitmap(photoUri);
					targetSlot.addView(photoView1);
				}
				if (photoNumber == 2) {
					photoView2 = new CollagePhotoView(MainMagazineActivity.this, bitmap);
					photoView2.setStreamBitmap(photoUri);
					targetSlot.addView(photoView2);
				}
				if (photoNumber == 3) {
					photoView3 = new CollagePhotoView(MainMagazineActivity.this, bitmap);
					photoView3.setStreamBitmap(photoUri);
					targetSlot.addView(photoView3);
				}
				if (photoNumber == 4) {
					photoView4 = new CollagePhotoView(MainMagazineActivity.this, bitmap);
					photoView4.setStreamBitmap(photoUri);
					targetSlot.addView(photoView4);
				}
				targetSlot.invalidate();
			}
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into the theme directory and returns its path, or ""
	 * on any exception.
	 */
	public String saveBitmapToFile(Bitmap bitmap) {
		File direct = new File(AppPaths.getBorderThemeDir());
		// mkdir creates only the last directory level and does nothing if it already exists.
		direct.mkdir();

		Calendar c = Calendar.getInstance();

		String curImageFileName = "";

		String month = intToString(c.get(Calendar.MONTH));
		String day = intToString(c.get(Calendar.DATE));
		String year = intToString(c.get(Calendar.YEAR));
		String hour = intToString(c.get(Calendar.HOUR_OF_DAY));
		String min = intToString(c.get(Calendar.MINUTE));
		String sec = intToString(c.get(Calendar.SECOND));
		// Fields are joined without padding and Calendar.MONTH counts from 0, so month 1 with day
		// 12 and month 11 with day 2 both start the name with "112".
		curImageFileName = curImageFileName + month + day + year + hour + min
				+ sec;
		String curImagePhotoPath = "";

		// The unique prefix keeps saves whose date parts read alike, or that fall in the same
		// second, from overwriting each other.
		File outFile = new File(direct, FileUtils.generateUniquePrefix() + curImageFileName + ".jpg");

		try {
			FileOutputStream out = new FileOutputStream(outFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws.
				out.close();
			}

			// The file is scanned only after it is closed, so the media index sees the finished
			// image.
			scanMediaFile(outFile.toString());

			curImagePhotoPath = outFile.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return curImagePhotoPath;
	}

	/**
	 * Plain decimal conversion with no zero padding, which is why the date parts in file names
	 * vary in length.
	 */
	public String intToString(int num) {
		return String.valueOf(num);
	}

	public void scanMediaFile(String photoPath) {
		// From API 19 only the new file is scanned; older systems get a media-mounted broadcast
		// for the whole external storage root, asking for a full rescan.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(photoPath);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		}
	}
}
