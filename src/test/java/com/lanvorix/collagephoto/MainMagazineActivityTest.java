/*
 * Drives the collage magazine screen through Robolectric with native drawing. Nearly every case
 * first opens it the way a user does, by clicking in the menu screen and building
 * MainMagazineActivity from the intent that click started. Helpers write two-coloured PNGs to
 * storage, answer the Pic 1 → Change image picker, and poll the main looper until slower work has
 * shown up. Expected frame sizes are worked out from the display width. Two pieces of static state
 * are shared: AppPaths.storageRoot is reset before each case, and
 * MainMagazineActivity.frameWidth/frameHeight hold whatever the last opened screen chose.
 */
package com.lanvorix.collagephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvorix.AppPaths;
import com.lanvorix.Config;
import com.lanvorix.MenuActivity;
import com.lanvorix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMagazineActivityTest {
	/**
	 * Menu screen each case starts from; openFromMenu clicks in it and then takes the next intent
	 * it recorded as started.
	 */
	Activity menu;
	/**
	 * Display width in pixels; every expected frame size is a fraction of it.
	 */
	int displayWidth;

	@Before
	public void setUp() {
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		displayWidth = menu.getWindowManager().getDefaultDisplay().getWidth();
		// storageRoot is static, so setting it here undoes the save case pointing it at a file; it
		// must also be set before image() writes frame files under it.
		AppPaths.storageRoot = Environment.getExternalStorageDirectory().getPath() + "/" + Config.storageFolderName;
	}

	/**
	 * Clicks the second child of the menu's root layout. It then builds the magazine screen from
	 * the intent that click started; getNextStartedActivity removes that intent from the queue.
	 */
	MainMagazineActivity openFromMenu() {
		((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		return Robolectric.buildActivity(MainMagazineActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/**
	 * Writes a PNG whose left half (x below width / 2) is yellow and whose right half is red. For
	 * 200 × 100 that is columns 0–99 yellow and 100–199 red, a vertical colour edge that the drag
	 * check samples near. Parent folders are created first.
	 */
	static File image(String path, int width, int height) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		for (int x = 0; x < width / 2; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, Color.YELLOW);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Polls up to 400 rounds. Each round runs what has been posted to the main looper, then sleeps
	 * 25 ms to give other threads time, so about 10 s in all. The final assertTrue fails if the
	 * condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Pic 1, Change image, and the picker's answer. */
	void pick(MainMagazineActivity magazine, int resultCode, Uri picked) {
		magazine.findViewById(R.id.textPic1).performClick();
		magazine.findViewById(R.id.textChangeImage).performClick();
		// The activity must have asked for a result with ACTION_PICK and request code 1.
		// receiveResult then hands resultCode and an intent carrying picked (null for a cancel)
		// back under that request.
		IntentForResult picker = shadowOf(magazine).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(1, picker.requestCode);
		shadowOf(magazine).receiveResult(picker.intent, resultCode, new Intent().setData(picked));
	}

	CollagePhotoView placePhoto(MainMagazineActivity magazine) throws Exception {
		Uri photo = Uri.fromFile(image(Environment.getExternalStorageDirectory() + "/photo.png", 200, 100));
		pick(magazine, Activity.RESULT_OK, photo);
		// The photo view is expected only after polling; it must be the only child of slot 1 and
		// keep the picked Uri as its stream.
		waitFor(() -> magazine.slot1View.getChildCount() == 1);
		CollagePhotoView view = (CollagePhotoView) magazine.slot1View.getChildAt(0);
		assertEquals(photo, view.getStream());
		return view;
	}

	@Test
	public void opensWithFrameOneThenAThumbnailSwitchesToTheWideFrameKeepingThePhoto() throws Exception {
		MainMagazineActivity magazine = openFromMenu();
		// Frame one is 0.9 of the display at width:height 0.75. For 320 pixels that is 288 wide
		// and (int) (288 / 0.75) = 384 high.
		assertEquals((int) (displayWidth * 0.9f), MainMagazineActivity.frameWidth);
		assertEquals((int) (displayWidth * 0.9f / 0.75f), MainMagazineActivity.frameHeight);
		// The Pic 1 label starts with the activity's scale animation attached, and two thumbnails
		// are expected when nothing has been downloaded.
		assertSame(magazine.scaleAnimation, magazine.pic1Label.getAnimation());
		assertEquals(2, magazine.styleContainer.getChildCount());

		placePhoto(magazine);
		magazine.findViewById(R.id.textStyle).performClick();
		magazine.styleContainer.getChildAt(1).performClick();
		assertEquals((int) (displayWidth * 0.98f), MainMagazineActivity.frameWidth);
		// Truncation happens only after the division. For 320 pixels: width (int) 313.6 = 313,
		// height (int) (313.6 / 1.333) = 235, not 313 / 1.333 → 234.
		assertEquals((int) (displayWidth * 0.98f / (800f / 600f)), MainMagazineActivity.frameHeight);
		// After the switch, slot 1 must again hold exactly one photo view; polling allows it to
		// come back after main-looper work.
		waitFor(() -> magazine.slot1View.getChildCount() == 1);
	}

	@Test
	public void aDownloadedFrameWinsOverTheAssetOfTheSameNumber() throws Exception {
		// 300 × 100 gives frame one a 3:1 shape, so the expected height is a third of 0.98 of the
		// display. For 320 pixels that is (int) (313.6 / 3) = 104.
		image(AppPaths.getBorderThemeFile("bother1.png"), 300, 100);
		image(AppPaths.getBorderThemeFile("bother3.png"), 100, 100);
		MainMagazineActivity magazine = openFromMenu();
		assertEquals((int) (displayWidth * 0.98f / 3f), MainMagazineActivity.frameHeight);
		// Three thumbnails, not four: downloaded frame 1 takes bundled frame 1's place, and only
		// bother3 adds one.
		assertEquals(3, magazine.styleContainer.getChildCount());
	}

	@Test
	public void aPickedPhotoLiesUnderTheFrameMovesWithADragAndBadPicksChangeNothing() throws Exception {
		MainMagazineActivity magazine = openFromMenu();
		CollagePhotoView photo = placePhoto(magazine);
		// The slot sits inside photoFrame's first child, and the frame drawable is the background
		// of its second child, which the group draws later, so on top.
		assertSame(magazine.slot1View, ((ViewGroup) magazine.photoFrame.getChildAt(0)).getChildAt(0));
		assertNotNull(magazine.photoFrame.getChildAt(1).getBackground());
		assertEquals(View.VISIBLE, magazine.imageLayout.getVisibility());

		// The sample point is 5 pixels right of the view's centre and 5 down. Down at x 10 and
		// move to x 60 drag the photo 50 pixels right, which must change the colour there.
		int before = ImageUtils.captureView(photo).getPixel(photo.getWidth() / 2 + 5, 5);
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 10, 0));
		assertNotEquals(before, ImageUtils.captureView(photo).getPixel(photo.getWidth() / 2 + 5, 5));

		// A cancelled pick with no data must leave the same view instance in slot 1. idle first
		// runs anything the result posted.
		pick(magazine, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(photo, magazine.slot1View.getChildAt(0));

		File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
		// A zero-byte file cannot be decoded, so the pick must end in the toast with the placed
		// photo untouched.
		new FileOutputStream(broken).close();
		pick(magazine, Activity.RESULT_OK, Uri.fromFile(broken));
		waitFor(() -> "Can't select picture".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(photo, magazine.slot1View.getChildAt(0));

		// Clears the earlier toast so its text cannot satisfy the next wait.
		ShadowToast.reset();
		// Built straight from an intent with type 2, not through the menu. Picking the photo that
		// worked above must still end in the same toast here.
		MainMagazineActivity twoPhotos = Robolectric.buildActivity(MainMagazineActivity.class,
				new Intent().putExtra("type", 2)).setup().get();
		pick(twoPhotos, Activity.RESULT_OK, photo.getStream());
		waitFor(() -> "Can't select picture".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void saveWritesTheComposedFrameAndSaveActivityShowsIt() throws Exception {
		MainMagazineActivity magazine = openFromMenu();
		placePhoto(magazine);
		while (shadowOf(magazine).getNextStartedActivity() != null);
		magazine.findViewById(R.id.textSave).performClick();
		Intent[] shown = new Intent[1];
		// peek leaves the intent queued. The one-element array carries it out of the lambda, which
		// can only capture effectively final locals.
		waitFor(() -> (shown[0] = shadowOf(magazine).peekNextStartedActivity()) != null);
		assertEquals(SaveActivity.class.getName(), shown[0].getComponent().getClassName());
		String saved = shown[0].getStringExtra("linksave");
		Bitmap jpeg = BitmapFactory.decodeFile(saved);
		assertEquals(MainMagazineActivity.frameWidth, jpeg.getWidth());
		assertEquals(MainMagazineActivity.frameHeight, jpeg.getHeight());
		// The saved path travels in the linksave extra. The JPEG must match the frame size
		// exactly, and the application's first broadcast must carry that file's Uri.
		assertEquals(Uri.fromFile(new File(saved)),
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
		Activity save = Robolectric.buildActivity(SaveActivity.class, shown[0]).setup().get();
		ImageView shownImage = (ImageView) ((ViewGroup) save.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(jpeg.getWidth(), ((BitmapDrawable) shownImage.getDrawable()).getBitmap().getWidth());

		// Takes the SaveActivity intent that peek left queued, so only the second save can make
		// the null check below fail.
		shadowOf(magazine).getNextStartedActivity();
		// A file as the storage root: no folder for the next save can be made under it.
		AppPaths.storageRoot = saved;
		magazine.findViewById(R.id.textSave).performClick();
		// Relies on Save showing a dialog during the click; its closing marks the end of the
		// failed save, after which no activity may have been started.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(magazine).getNextStartedActivity());
	}

	@Test
	public void styleDoneAndBackSwitchPanelsAndClose() {
		MainMagazineActivity magazine = openFromMenu();
		// Style hides the frame area and shows the style panel; its Done button reverses both.
		magazine.findViewById(R.id.textStyle).performClick();
		assertEquals(View.GONE, magazine.frameLayoutContainer.getVisibility());
		assertEquals(View.VISIBLE, magazine.styleLayout.getVisibility());
		magazine.findViewById(R.id.textDoneChangeStyle).performClick();
		assertEquals(View.VISIBLE, magazine.frameLayoutContainer.getVisibility());
		assertEquals(View.GONE, magazine.styleLayout.getVisibility());

		// Pic 1 marks its label green while the image panel is open. Done restores white, hides
		// that panel and brings the frame area back.
		magazine.findViewById(R.id.textPic1).performClick();
		assertEquals(Color.GREEN, magazine.pic1Label.getCurrentTextColor());
		magazine.findViewById(R.id.textDoneImage).performClick();
		assertEquals(Color.WHITE, magazine.pic1Label.getCurrentTextColor());
		assertEquals(View.GONE, magazine.imageLayout.getVisibility());
		assertEquals(View.VISIBLE, magazine.frameLayoutContainer.getVisibility());

		magazine.findViewById(R.id.textBack).performClick();
		assertTrue(magazine.isFinishing());
	}
}
