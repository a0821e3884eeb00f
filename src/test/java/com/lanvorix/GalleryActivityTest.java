/*
 * Robolectric tests for the photo gallery: its album list, its picture grid, the selection strip
 * and the Next flow through copying, the grid screen, the editors and video output. A test
 * ContentProvider registered under the "media" authority answers image queries from the static
 * rows list. picture() writes a real JPEG to external storage and adds a matching row for it.
 * Native graphics mode makes Bitmap compress and decode work on real pixels. The video test needs
 * ffprobe on the PATH. waitFor both polls the main looper and asserts, so a condition that never
 * comes true fails the test.
 */
package com.lanvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.lanvorix.selectphoto.model.Album;
import com.lanvorix.selectphoto.model.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    /**
     * Column order of every row array; query finds each projected column's index here, so a
     * projection name missing from this list gives index -1.
     */
    static final List<String> COLUMNS = Arrays.asList("_id", "_display_name", "_data", "bucket_id", "bucket_display_name", "date_added");
    /**
     * Static and shared by all tests: cleared in setUp, added to by picture() and sorted in place
     * by query.
     */
    static final List<Object[]> rows = new ArrayList<>();

    /** The media store: rows sorted by date_added, filtered by bucket name when asked; like SQLite it refuses a null bind value. Loaders query it from two threads at once. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Synchronized because the in-place sort changes the shared list while loaders query from
         * two threads at once.
         */
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any non-null selection is taken to bind the bucket name in args[0].
            if (selection != null && args[0] == null) throw new IllegalArgumentException("the bind value at index 1 is null");
            MatrixCursor cursor = new MatrixCursor(projection);
            // Sorts oldest first by date_added (index 5); the newest-first order the tests expect
            // does not come from this provider.
            rows.sort((x, y) -> Long.compare((Long) x[5], (Long) y[5]));
            for (Object[] row : rows) {
                // The selection text itself is ignored: any selection filters on
                // bucket_display_name (index 4) equal to args[0].
                if (selection == null || row[4].equals(args[0])) {
                    Object[] values = new Object[projection.length];
                    // Example: the projection {"_data", "_id"} gives values {row[2], row[0]}.
                    for (int i = 0; i < projection.length; i++) values[i] = row[COLUMNS.indexOf(projection[i])];
                    cursor.addRow(values);
                }
            }
            return cursor;
        }
        /**
         * The write and type operations do nothing and return null or 0.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Activity menu;

    @Before
    public void setUp() {
        // Building the menu also sets MenuActivity's static screen size, which the copy test
        // checks image widths against.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        AppPaths.storageRoot = Environment.getExternalStorageDirectory().getPath() + "/" + Config.storageFolderName;
        rows.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Writes a width-by-height JPEG named after id, colored from id, and adds its row; bucket_id
     * is the bucket name's hashCode, so equal names share an id.
     */
    String picture(long id, String bucket, long added, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), id + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb((int) id * 40, 100, 200));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        rows.add(new Object[]{id, file.getName(), file.getPath(), (long) bucket.hashCode(), bucket, added});
        return file.getPath();
    }

    ActivityController<GalleryActivity> openFromMenu() {
        ((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // Menu entry 0 starts the gallery; setup takes it through create, start and resume.
        return Robolectric.buildActivity(GalleryActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 seconds, before the final assertion.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first view of the given type, the start view included,
     * or null if there is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the first album and waits for its pictures. */
    GridView openFirstAlbum(GalleryActivity gallery) throws InterruptedException {
        ListView albums = find(gallery.getWindow().getDecorView(), ListView.class);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() > 0);
        // A null view is passed on purpose; the click is handled by position alone.
        albums.performItemClick(null, 0, 0);
        GridView grid = find(gallery.getWindow().getDecorView(), GridView.class);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    void tapNext(GalleryActivity gallery) {
        // The Next control is child 0 of the count text's parent; child 1 of the same parent
        // clears the selection.
        View next = ((ViewGroup) gallery.selectedCountText.getParent()).getChildAt(0);
        // Sends a bare ACTION_UP touch at (0, 0) rather than a click.
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Drains started intents and skips those for other screens until one for the wanted class
     * appears; the one-element array lets the lambda store it.
     */
    Intent waitForStart(GalleryActivity gallery, Class<?> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each pass drains every queued Intent, so an unwanted screen started earlier cannot
            // hide the wanted one.
            for (Intent next; started[0] == null && (next = shadowOf(gallery).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(screen.getName())) started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void albumsNewestFirstThenTheAlbumsPicturesAndBackToMenu() throws Exception {
        String oldCamera = picture(1, "Camera", 100, 40, 30);
        String newCamera = picture(2, "Camera", 300, 40, 30);
        String shots = picture(3, "Shots", 200, 40, 30);
        // A row whose file does not exist; dated 400, it is the newest row of all but must not
        // count for the Shots album.
        rows.add(new Object[]{4L, "gone.jpg", "/missing/gone.jpg", (long) "Shots".hashCode(), "Shots", 400L});
        ActivityController<GalleryActivity> controller = openFromMenu();
        GalleryActivity gallery = controller.get();
        GridView grid = openFirstAlbum(gallery);

        ListView albums = find(gallery.getWindow().getDecorView(), ListView.class);
        // Example: Camera is first because its newest picture (300) beats Shots' newest existing
        // one (200), and the Camera album shows that newest picture.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Camera", ((Album) albums.getAdapter().getItem(0)).name);
        assertEquals(newCamera, ((Album) albums.getAdapter().getItem(0)).path);
        assertEquals(shots, ((Album) albums.getAdapter().getItem(1)).path);
        // Inside an album, pictures are also newest first: 300 before 100.
        assertEquals(newCamera, ((Image) grid.getAdapter().getItem(0)).path);
        assertEquals(oldCamera, ((Image) grid.getAdapter().getItem(1)).path);
        assertTrue(gallery.albumSelected);

        albums.performItemClick(null, 1, 0);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(shots, ((Image) grid.getAdapter().getItem(0)).path);

        // A full pause-to-resume cycle must clear albumSelected again.
        controller.pause().stop().restart().start().resume();
        assertFalse(gallery.albumSelected);

        gallery.onBackPressed();
        Intent back = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
        // The flags must match exactly, NEW_TASK together with CLEAR_TASK, so the menu starts a
        // fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }

    /** What the system does on a change to the image store: each registered observer hears of it. */
    static void storeChanged(GalleryActivity gallery) {
        // Robolectric does not report store changes here, so onChange is called directly on each
        // observer registered for the external images URI.
        for (ContentObserver observer : shadowOf(gallery.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            observer.onChange(false, null);
        }
    }

    @Test
    public void storeChangesRefillTheListsOnTheUiThreadAndLoadNoPicturesBeforeAnAlbumIsOpened() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions on background threads land in this list, so a crash there fails the test at
        // the end instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        picture(1, "Camera", 100, 40, 30);
        GalleryActivity gallery = openFromMenu().get();
        ListView albums = find(gallery.getWindow().getDecorView(), ListView.class);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        // A second bucket whose one picture (dated 50) is older than Camera's, so Camera stays the
        // first album.
        picture(2, "Shots", 50, 40, 30);
        storeChanged(gallery);
        // Without idling the main looper the count must still be 1 after 300 ms, which shows the
        // refill waits on the UI thread.
        Thread.sleep(300);
        assertEquals(1, albums.getAdapter().getCount());
        waitFor(() -> albums.getAdapter().getCount() == 2);

        GridView grid = openFirstAlbum(gallery);
        picture(3, "Camera", 300, 40, 30);
        storeChanged(gallery);
        Thread.sleep(300);
        // The new Camera picture reaches the open grid only after the main looper runs.
        assertEquals(1, grid.getAdapter().getCount());
        waitFor(() -> grid.getAdapter().getCount() == 2);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void selectionStripCountsRemovesFirstMatchAndHoldsTheRules() throws Exception {
        String older = picture(1, "Camera", 100, 40, 30);
        String newer = picture(2, "Camera", 200, 40, 30);
        GalleryActivity gallery = openFromMenu().get();
        GridView grid = openFirstAlbum(gallery);

        // Position 1 is the older picture, since the grid is newest first.
        grid.performItemClick(null, 1, 0);
        tapNext(gallery);
        // With a single picture chosen, Next refuses and asks for one more.
        assertEquals("Select more 1 pictures", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        // The same picture may be chosen twice; the selection is now older, newer, older.
        grid.performItemClick(null, 1, 0);
        assertEquals("3 Selected", gallery.selectedCountText.getText().toString());
        assertEquals(3, gallery.selectedContainer.getChildCount());

        ((ViewGroup) gallery.selectedContainer.getChildAt(2)).getChildAt(1).performClick();
        // The count text reads "Images" after a removal but "Selected" after picking or clearing.
        assertEquals("2 Images", gallery.selectedCountText.getText().toString());
        assertEquals(Arrays.asList(newer, older), GalleryActivity.selectedPaths);
        assertEquals(2, gallery.selectedContainer.getChildCount());

        ((ViewGroup) gallery.selectedCountText.getParent()).getChildAt(1).performClick();
        assertEquals("0 Selected", gallery.selectedCountText.getText().toString());
        assertEquals(0, gallery.selectedContainer.getChildCount());

        // Fifty picks of the same picture reach the limit; the 51st pick is refused with "Limit
        // Images".
        for (int i = 0; i < 50; i++) grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals(50, GalleryActivity.selectedPaths.size());
        assertEquals("Limit Images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextCopiesEditsEachPictureAndMakesTheVideo() throws Exception {
        // Landscape, portrait and square sources, so scaling is checked in each orientation.
        picture(1, "Camera", 100, 800, 600);
        picture(2, "Camera", 200, 600, 800);
        picture(3, "Camera", 300, 500, 500);
        GalleryActivity gallery = openFromMenu().get();
        GridView grid = openFirstAlbum(gallery);
        // Positions 0 to 2 are newest first, so the selection order is pictures 3, 2, 1.
        for (int i = 0; i < 3; i++) grid.performItemClick(null, i, 0);
        tapNext(gallery);

        Intent gridScreen = waitForStart(gallery, GridChangeActivity.class);
        // The progress dialog ends at "3/3" once every copy is made.
        assertEquals("3/3", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        for (int i = 1; i <= 3; i++) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(AppPaths.getImageTempFile("basic" + i + ".jpg"), bounds);
            // Each copy basic1.jpg to basic3.jpg decodes and is no wider than the screen width.
            assertTrue(bounds.outWidth > 0 && bounds.outWidth <= MenuActivity.screenWidth);
        }
        Activity copies = Robolectric.buildActivity(GridChangeActivity.class, gridScreen).setup().get();
        assertEquals(3, find(copies.getWindow().getDecorView(), GridView.class).getAdapter().getCount());
        ((ViewGroup) ((ViewGroup) copies.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Results between separately built activities are not routed automatically, so the grid
        // screen's result is passed back to the gallery here.
        shadowOf(gallery).receiveResult(gridScreen, shadowOf(copies).getResultCode(), shadowOf(copies).getResultIntent());

        // One editor per picture, in selection order, each with its path as the "link" extra.
        for (int i = 0; i < 3; i++) {
            IntentForResult edit = shadowOf(gallery).getNextStartedActivityForResult();
            assertEquals(EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
            assertEquals(GalleryActivity.selectedPaths.get(i), edit.intent.getStringExtra("link"));
            Activity editor = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
            ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
            // The input image pattern takes a zero-based index, so editor i writes file i.
            assertTrue(new File(String.format(AppPaths.getInputImagePattern(), i)).length() > 0);
            shadowOf(gallery).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        }

        // After the last edit the video screen is started with the output path in KEY_LINK_VIDEO.
        String video = waitForStart(gallery, EditVideoActivity.class).getStringExtra("KEY_LINK_VIDEO");
        assertTrue(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Processing\n"));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height:format=duration",
                "-of", "default=nw=1", video).start();
        String info = new String(probe.getInputStream().readAllBytes());
        assertTrue(info, info.contains("width=480") && info.contains("height=480"));
        // The regex keeps only the number after "duration="; (?s) lets .* match across lines.
        // Example: "width=480\nheight=480\nduration=2.4" gives "2.4".
        double seconds = Double.parseDouble(info.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertTrue(info, seconds > 1.9 && seconds < 3.5);
    }

    @Test
    public void anUndecodablePictureStopsTheCopy() throws Exception {
        picture(1, "Camera", 100, 40, 30);
        String broken = picture(2, "Camera", 200, 40, 30);
        GalleryActivity gallery = openFromMenu().get();
        GridView grid = openFirstAlbum(gallery);
        // The file is emptied after the grid has loaded, so it is listed but can no longer be
        // decoded.
        new FileOutputStream(broken).close();
        // Position 1 is the good picture (100) and position 0 the broken one (200), so the
        // selection is good, broken, good.
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        tapNext(gallery);

        waitForStart(gallery, GridChangeActivity.class);
        assertEquals("Can't pick phot", ShadowToast.getTextOfLatestToast());
        // Copying stops at the first failure: basic1 exists, while basic2 and the later, decodable
        // basic3 do not.
        assertTrue(new File(AppPaths.getImageTempFile("basic1.jpg")).exists());
        assertFalse(new File(AppPaths.getImageTempFile("basic2.jpg")).exists());
        assertFalse(new File(AppPaths.getImageTempFile("basic3.jpg")).exists());
    }

    @Test
    public void editorResultsReopenTheEditorEncodeOrDoNothing() throws Exception {
        GalleryActivity gallery = openFromMenu().get();
        // The selection is set directly to two paths, so result handling is tested without opening
        // an album.
        GalleryActivity.selectedPaths.addAll(Arrays.asList(picture(1, "Camera", 1, 40, 30), picture(2, "Camera", 2, 40, 30)));

        // An index equal to the selection size (2) starts nothing.
        gallery.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("index_name", 2));
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // An index inside the selection reopens the editor for that picture's path.
        gallery.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("index_name", 1));
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(GalleryActivity.selectedPaths.get(1), editor.getStringExtra("link"));

        // Index -2 starts the encoding: a progress dialog shows and then the video screen opens.
        gallery.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("index_name", -2));
        assertTrue(gallery.progressDialog.isShowing());
        waitForStart(gallery, EditVideoActivity.class);
    }
}
