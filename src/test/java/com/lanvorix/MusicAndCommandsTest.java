/*
 * Tests for the music folder browser, the ffmpeg command builders, icon placement and the app's
 * folders and URLs. Input media are made with real ffmpeg lavfi sources in external storage. Built
 * commands run through the app's FfmpegLoader, and results are checked with ffprobe, so both tools
 * must be on the PATH. setUp mounts storage, points AppPaths under it and builds the menu before
 * any folder is checked. run() waits for ffmpeg's callback by idling the main looper, since the
 * result arrives asynchronously.
 */
package com.lanvorix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.lanvorix.utils.VideoClip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicAndCommandsTest {
	String dir;
	Activity menu;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Ends with a slash; clips and folders are written directly under external storage.
		dir = Environment.getExternalStorageDirectory().getPath() + "/";
		AppPaths.storageRoot = dir + Config.storageFolderName;
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	@Test
	public void musicScreenBrowsesFoldersAndCopiesTappedFile() throws Exception {
		// The root holds one folder with a 1234-byte song inside and one loose text file.
		new File(dir + "Songs").mkdir();
		Files.write(new File(dir + "Songs/tune.mp3").toPath(), new byte[1234]);
		new File(dir + "note.txt").createNewFile();
		((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
		Activity scan = Robolectric.buildActivity(ScanMusicActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView list = (ListView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(getMainLooper()).idle();
		// Folders show an icon background on their row; plain files have none.
		assertNotNull(row(list, "Songs").findViewById(R.id.icon_folder).getBackground());
		assertNull(row(list, "note.txt").findViewById(R.id.icon_folder).getBackground());

		// Tapping a folder descends into it, so the list then holds only its one file.
		list.performItemClick(row(list, "Songs"), list.indexOfChild(row(list, "Songs")), 0);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, list.getCount());
		list.performItemClick(row(list, "tune.mp3"), 0, 0);
		// Tapping a file copies it at the same length into the app's music folder and finishes the
		// screen.
		assertEquals(1234, new File(AppPaths.getMusicFile("tune.mp3")).length());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void overlayMakes480SquareClip() throws Exception {
		clip("testsrc=size=320x240:rate=10:duration=2", "v.mp4");
		// The command string is split on spaces into arguments; a 320x240 input must give a
		// 480x480 output.
		run(FfmpegCommands.buildOverlayArgs(dir + "v.mp4", dir + "o.mp4", 300, 200, 10, 20).split(" "));
		assertEquals("480,480", probe("o.mp4", "stream=width,height"));
	}

	@Test
	public void mergeEndsWithVideoWhenMusicIsLongerAndKeepsWholeVideoOtherwise() throws Exception {
		clip("testsrc=size=320x240:rate=10:duration=2", "v.mp4");
		clip("sine=duration=4", "long.m4a");
		clip("sine=duration=1", "short.m4a");
		// The trailing numbers match the video and music lengths in milliseconds.
		run(FfmpegCommands.buildMergeArgs(dir + "v.mp4", dir + "long.m4a", dir + "a.mp4", 2000, 4000));
		run(FfmpegCommands.buildMergeArgs(dir + "v.mp4", dir + "short.m4a", dir + "b.mp4", 2000, 1000));
		// Both outputs last as long as the two-second video, whether the music is longer or
		// shorter.
		assertEquals(2.0, duration("a.mp4"), 0.1);
		assertEquals(2.0, duration("b.mp4"), 0.1);
		// The output built with the shorter music keeps both a video and an audio stream.
		assertEquals("video\naudio", probe("b.mp4", "stream=codec_type"));
	}

	@Test
	public void trimCutsGivenSpan() throws Exception {
		clip("testsrc=size=320x240:rate=10:duration=4", "v.mp4");
		run(FfmpegCommands.buildTrimArgs(dir + "v.mp4", dir + "t.mp4", "1.2", "2"));
		// 10 frames a second, a keyframe every 12: the copy holds frames 12 to 31 of the source.
		String[] frames = probe("v.mp4", "packet=size").split("\n");
		// copyOfRange excludes its end, so frames 12 to 31 are twenty frames: two seconds at 10
		// fps, matching the "2" argument.
		assertEquals(String.join("\n", Arrays.copyOfRange(frames, 12, 32)), probe("t.mp4", "packet=size"));
	}

	@Test
	public void blendRunsOneCommandForSmallVideoAndRepeatsEffectForLargeOne() throws Exception {
		clip("testsrc=size=320x240:rate=10:duration=2", "v.mp4");
		clip("testsrc=size=320x240:rate=10:duration=0.5", "half.mp4");
		for (String name : new String[] {"v.mp4", "half.mp4"}) {
			// What the device's retriever reads from the file: its length in milliseconds.
			ShadowMediaMetadataRetriever.addMetadata(dir + name, MediaMetadataRetriever.METADATA_KEY_DURATION,
					"" + Math.round(duration(name) * 1000));
		}
		AppPaths.getEffectVideoDir();
		ProcessBuilder effect = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
				"testsrc2=size=320x240:rate=10:duration=1", "-c:v", "libx264", "-pix_fmt", "yuv420p",
				AppPaths.getEffectVideoFile("e.mp4"));
		// A one-second effect clip encoded with libx264 and written into the effect folder.
		assertEquals(0, effect.inheritIO().start().waitFor());
		VideoClip clip = new VideoClip();
		clip.effectFileName = "e.mp4";
		// Matches the effect clip's length of one second.
		clip.durationSeconds = 1;
		List<String> small = FfmpegCommands.buildBlendCommands(dir + "half.mp4", dir + "s.mp4", clip);
		List<String> large = FfmpegCommands.buildBlendCommands(dir + "v.mp4", dir + "l.mp4", clip);
		// A video shorter than the effect needs one command; the two-second video needs three, and
		// each output keeps its input's length.
		assertEquals(1, small.size());
		assertEquals(3, large.size());
		for (String command : small) {
			run(command.split(" "));
		}
		for (String command : large) {
			run(command.split(" "));
		}
		assertEquals(0.5, duration("s.mp4"), 0.1);
		assertEquals(2.0, duration("l.mp4"), 0.1);
	}

	@Test
	public void iconSpecPlacesIconAndFixedLevelsWin() throws Exception {
		// Each spec holds four colon-separated fractions; the trailing newline of level 11 is
		// accepted, and level 12's spec is malformed.
		Files.writeString(new File(AppPaths.getBorderThemeFile("icon_bother11_tst")).toPath(), "0.9:0.9:0.05:0.05\n");
		Files.writeString(new File(AppPaths.getBorderThemeFile("icon_bother10_tst")).toPath(), "0.9:0.9:0.05:0.05");
		Files.writeString(new File(AppPaths.getBorderThemeFile("icon_bother12_tst")).toPath(), "0.9:x");
		android.content.Context c = RuntimeEnvironment.getApplication();
		// Example: 0.9 × 200 = 180 for width and height and 0.05 × 200 = 10 for both margins.
		assertEquals("180,180,10,10", place(IconLayouts.createIconParams(c, 11, 200, 0)));
		assertEquals("180,180,10,10", place(IconLayouts.createIconParamsForLevel(c, 11, 200, 0)));
		assertEquals("180,180,10,10", place(IconLayouts.createIconParams(c, 10, 200, 0)));
		// For level 10, createIconParamsForLevel ignores the spec file and gives the full 200
		// square, while createIconParams reads it.
		assertEquals("200,200,0,0", place(IconLayouts.createIconParamsForLevel(c, 10, 200, 0)));
		assertEquals("200,200,0,0", place(IconLayouts.createIconParams(c, 12, 200, 0)));
		// A malformed spec (12) and a missing one (13) both fall back to the full 200 square with
		// no margins.
		assertEquals("200,200,0,0", place(IconLayouts.createIconParams(c, 13, 200, 0)));
		// Level 5 has a fixed placement that needs no spec file.
		assertEquals("170,170,14,10", place(IconLayouts.createIconParamsForLevel(c, 5, 200, 0)));
	}

	@Test
	public void appFoldersAndServerUrls() {
		String root = AppPaths.storageRoot + "/";
		// Each of these twelve folders must exist under the root after setUp.
		for (String folder : ("input_image output_temp music border_theme effect_video photocollage ani_theme "
				+ "image_temp temp_data data_music_background output anishowdata").split(" ")) {
			assertTrue(folder, new File(root + folder).isDirectory());
		}
		// Six of them carry a .nomedia file, which tells Android's media scanner to skip the
		// folder.
		for (String folder : "data_music_background input_image border_theme effect_video ani_theme image_temp".split(" ")) {
			assertTrue(folder, new File(root + folder + "/.nomedia").isFile());
		}
		// Config.serverUrl is static, so it is saved and put back for later tests.
		String saved = Config.serverUrl;
		Config.serverUrl = "http://example.test:1";
		// Every helper URL is built on serverUrl plus /public_html/android_ads/.
		String base = Config.serverUrl + "/public_html/android_ads/";
		assertEquals(base + "get_all_theme_birthday_vin.php", AppPaths.getThemeLanvoRixListUrl());
		assertEquals(base + "BIRTHDAY_VIN/a.png", AppPaths.getLanvoRixFileUrl("a.png"));
		assertEquals(base + "CREATIVE_MUSIC_ANI/f/f.ip", AppPaths.getCreativeMusicAniIpUrl("f"));
		Config.serverUrl = saved;
	}

	View row(ListView list, String name) {
		// Searches only the rows laid out as child views, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.name_folder)).getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static String place(IconPlacement p) {
		// Formats width, height, left margin and top margin as in "180,180,10,10".
		return p.width + "," + p.height + "," + p.leftMargin + "," + p.topMargin;
	}

	void clip(String source, String name) throws Exception {
		// For the audio-only sine sources the video codec option has no stream to apply to.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", source, "-c:v", "mpeg4",
				dir + name).inheritIO().start().waitFor());
	}

	double duration(String name) throws Exception {
		return Double.parseDouble(probe(name, "format=duration"));
	}

	String probe(String name, String entries) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
				dir + name).start();
		// csv=p=0 prints bare values, comma-separated within a section and one line per stream, as
		// in "480,480" or "video\naudio".
		return new String(p.getInputStream().readAllBytes()).trim();
	}

	/** Runs the args through the app's ffmpeg and waits for its success. */
	static void run(String[] args) throws Exception {
		// One-element array, so the anonymous handler can store the outcome.
		String[] result = {null};
		// Called before the static ffmpeg field is read.
		FfmpegLoader.getInstance(RuntimeEnvironment.getApplication());
		FfmpegLoader.ffmpeg.execute(args, new FFmpegExecuteResponseHandler() {
			public void onStart() {}
			public void onSuccess(String output) { result[0] = "ok"; }
			// On failure ffmpeg's output is stored, so the final assertion shows it as the actual
			// value.
			public void onFailure(String output) { result[0] = output; }
			public void onProgress(String line) {}
			public void onFinish() {}
		});
		// Polls up to 1000 rounds of 20 ms, about 20 seconds; a result still null then fails the
		// assertion.
		for (int i = 0; i < 1000 && result[0] == null; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("ok", result[0]);
	}
}
