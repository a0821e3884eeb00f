/*
 * Robolectric tests for the theme store, where new frame themes are listed and downloaded. A local
 * HTTP server started from ThemeServer serves a folder of theme files, and its URL goes into
 * Config.serverUrl. setUp mounts external storage, points AppPaths at it, starts that server and
 * builds the menu activity. Each test then reaches ListFrameActivity and MainMagazineActivity by
 * clicking a menu entry and building the screen from the Intent the click started. Store loading
 * finishes asynchronously, so the tests poll with waitFor, which idles the main looper between
 * checks.
 */
package com.lanvorix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.lanvorix.collagephoto.MainMagazineActivity;
import com.lanvorix.model.ThemeItem;
import com.lanvorix.views.ThumbnailView;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ThemeServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FrameStoreTest {
	/**
	 * Gives each test a fresh folder; the second test serves an empty theme list from it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Replaced each time serve() runs; tearDown stops whichever server is current.
	 */
	HttpServer server;
	Activity menu;

	@Before
	public void setUp() throws Exception {
		// Marks external storage as mounted before any path under it is built or used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// storageRoot is static, so it is set again for each test to keep every AppPaths helper
		// under Robolectric's external storage directory.
		AppPaths.storageRoot = Environment.getExternalStorageDirectory().getPath() + "/" + Config.storageFolderName;
		serve(new File("stubs/server"));
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void storeListsNewThemesAndDownloadsTappedOneIntoFrameStyles() throws Exception {
		// Counted before the download so the new style can be checked as exactly one more.
		int styles = styleCount();
		ListView list = openStore();
		// Rows and their icons appear asynchronously, so both rows and both drawables are awaited
		// before anything is asserted.
		waitFor(() -> list.getChildCount() == 2 && icon(list, 0) != null && icon(list, 1) != null);
		assertEquals("bother11.png", item(list, 0).link);
		assertEquals("bother12.png", item(list, 1).link);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup root = dialog.findViewById(R.id.layout_root_dialog);
		// Dialog layout by child index: 0 is the thumbnail, 1 the status label and 3 an ad view;
		// the cancel button is reached through a static field on DownloadDialogs.
		ImageView thumb = (ThumbnailView) root.getChildAt(0);
		assertEquals("Download...", ((TextView) root.getChildAt(1)).getText().toString());
		assertEquals("Cancel Download", DownloadDialogs.cancelButton.getText().toString());
		assertTrue(root.getChildAt(3) instanceof AdView);
		// The dialog closes itself once the download has finished and the thumbnail has been
		// filled.
		waitFor(() -> !dialog.isShowing() && thumb.getDrawable() != null);
		assertFalse(dialog.isShowing());
		assertNotNull(thumb.getDrawable());
		// The stored theme must be byte-identical to the file the stub serves from its
		// BIRTHDAY_VIN folder.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/BIRTHDAY_VIN/bother11.png").toPath()),
				Files.readAllBytes(new File(AppPaths.getBorderThemeFile("bother11.png")).toPath()));
		// A downloaded theme leaves the list, so bother12.png moves to position 0.
		assertEquals(1, list.getCount());
		assertEquals("bother12.png", item(list, 0).link);
		assertEquals(styles + 1, styleCount());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog second = ShadowDialog.getLatestDialog();
		((View) DownloadDialogs.cancelButton.getParent()).performClick();
		assertFalse(second.isShowing());
		waitFor(() -> list.getCount() == 0);
	}

	@Test
	public void storeSkipsDownloadedThemesAndReportsEmptyErrorAndNoServer() throws Exception {
		// An empty file with a theme's name is enough to mark that theme as already downloaded, so
		// the store leaves it out.
		new File(AppPaths.getBorderThemeDir(), "bother11.png").createNewFile();
		ListView list = openStore();
		waitFor(() -> list.getCount() > 0);
		assertEquals(1, list.getCount());
		assertEquals("bother12.png", item(list, 0).link);

		new File(AppPaths.getBorderThemeDir(), "bother12.png").createNewFile();
		// With both themes on disk the store is empty and shows "No New Item!" without "Load
		// Error".
		assertEquals(0, openEmptyStore().getCount());
		assertFalse(ShadowToast.showedToast("Load Error"));

		server.stop(0);
		File empty = tmp.newFolder();
		// A themes.tsv that holds only its header row makes the store report both "No New Item!"
		// and "Load Error".
		Files.writeString(new File(empty, "themes.tsv").toPath(), "id\ticon\tlink\tsize_w\tsize_h\tpad_x\tpad_y\n");
		serve(empty);
		assertEquals(0, openEmptyStore().getCount());
		assertTrue(ShadowToast.showedToast("Load Error"));

		// freePort closes its socket, so nothing listens on this port; the store is then empty
		// without a "Load Error" toast.
		Config.serverUrl = "http://localhost:" + freePort();
		assertEquals(0, openEmptyStore().getCount());
		assertFalse(ShadowToast.showedToast("Load Error"));
	}

	/** Opens the store again and waits until it reports "No New Item!". */
	ListView openEmptyStore() throws Exception {
		// Clears earlier toasts so that showedToast sees only what this opening shows.
		ShadowToast.reset();
		ListView list = openStore();
		waitFor(() -> ShadowToast.showedToast("No New Item!"));
		assertTrue(ShadowToast.showedToast("No New Item!"));
		return list;
	}

	/**
	 * The store list is the first child of ListFrameActivity's content view; that screen is
	 * started by menu entry 2.
	 */
	ListView openStore() {
		return (ListView) ((ViewGroup) Robolectric.buildActivity(ListFrameActivity.class, open(2)).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Menu entry 1 opens the frame screen; the number of styles is the child count of its style
	 * container.
	 */
	int styleCount() {
		Activity frame = Robolectric.buildActivity(MainMagazineActivity.class, open(1)).setup().get();
		return ((ViewGroup) frame.findViewById(R.id.layoutStyleContain)).getChildCount();
	}

	/**
	 * entry indexes the children of the menu's root layout; getNextStartedActivity then returns
	 * the Intent that the click started.
	 */
	Intent open(int entry) {
		((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(entry).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	void serve(File folder) throws Exception {
		int port = freePort();
		server = ThemeServer.start(port, folder);
		// The app reads Config.serverUrl, so it must change whenever a new server starts on a new
		// port.
		Config.serverUrl = "http://localhost:" + port;
	}

	static int freePort() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket closes on return, so the
		// port is free for the caller.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static ThemeItem item(ListView list, int position) {
		return (ThemeItem) list.getItemAtPosition(position);
	}

	/**
	 * List rows are ImageViews themselves; the drawable stays null until the icon has loaded.
	 */
	static Object icon(ListView list, int position) {
		return ((ImageView) list.getChildAt(position)).getDrawable();
	}

	/**
	 * Returns once the condition holds or after 500 rounds of about 20 ms; it never fails on its
	 * own, so callers assert afterwards.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs anything that was posted after the final check.
		shadowOf(getMainLooper()).idle();
	}
}
