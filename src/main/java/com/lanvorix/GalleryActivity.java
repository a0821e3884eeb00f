/*
 * Lets the user browse device images by album, build an ordered list of picked paths, copy them to
 * a temp folder, and then go on to grid, image-edit and video steps. Two background loaders query
 * MediaStore. One groups rows into albums and the other lists one bucket's images. Each hands its
 * result to a Handler on the main thread, which refills the list that the matching adapter holds.
 * Content observers registered in onStart reload on media changes, and onStop joins the loaders
 * and drops the handlers. Picks live in the static selectedPaths list, which CopyImagesTask writes
 * out as numbered files and which onActivityResult indexes when the grid or editor screens return.
 */
package com.lanvorix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvorix.collagephoto.AssetUtils;
import com.lanvorix.selectphoto.adapter.AlbumAdapter;
import com.lanvorix.selectphoto.adapter.ImageAdapter;
import com.lanvorix.selectphoto.base.BaseSelectActivity;
import com.lanvorix.selectphoto.base.SelectConfig;
import com.lanvorix.selectphoto.model.Album;
import com.lanvorix.selectphoto.model.Image;
import com.lanvorix.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shows two panes side by side: an album list on the left and a three-column grid of the open
 * album on the right, plus a strip of picked thumbnails and a bar with a count, a delete button
 * and a next button. albumSelected decides which loader loadContent triggers.
 */
public class GalleryActivity extends BaseSelectActivity {
    /**
     * Horizontal row inside the scroll view with one frame per pick, in the same order as
     * selectedPaths, each with its own remove icon.
     */
    LinearLayout selectedContainer;
    /**
     * Created by the first ImageLoader run and afterwards only refilled in place. The ImageAdapter
     * keeps this same object, and both the loader and the handler lock on it.
     */
    private ArrayList<Image> images;
    /**
     * Column order matters: ImageLoader reads id, display name and file path through indexes 0, 1
     * and 2 of this array.
     */
    private final String[] imageProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
    private GridView imageGrid;
    private ProgressBar progressBar;
    private ListView albumList;
    private AlbumAdapter albumAdapter;
    private ImageAdapter imageAdapter;
    /**
     * Same pattern as images: created by the first AlbumLoader run, then cleared and refilled by
     * the handler, while the AlbumAdapter keeps the object.
     */
    private ArrayList<Album> albums;
    /**
     * Both handlers are created in onStart and set to null in onStop. The send helpers check for
     * null and drop messages in between.
     */
    private Handler albumHandler;
    private Handler imageHandler;
    private ContentObserver albumObserver;
    private ContentObserver imageObserver;
    /**
     * At most one live loader per pane, because starting a new one first interrupts and joins the
     * previous one.
     */
    private Thread albumThread;
    private Thread imageThread;
    private int selectedCount;
    private ActionMode actionMode;
    private FrameLayout rootLayout;
    private String bucketName;
    /**
     * Indexes 0, 1 and 2 give bucket id, bucket name and a file path. The path serves as an
     * existence check and is stored in the Album.
     */
    private final String[] albumProjection = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_album_select);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        rootLayout = (FrameLayout) findViewById(R.id.layout_album_select);

        // Read with a default of 10 into a shared static setting. The grid's own tap check in
        // initViews uses a fixed 50 instead.
        SelectConfig.limit = intent.getIntExtra("limit", 10);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_album_select);
        initBaseLayout((FrameLayout) findViewById(R.id.layout_album_select));

        initViews();
        initBaseLayout(rootLayout);
        // selectedPaths is static, so without this clear the picks from an earlier instance would
        // carry over into this one.
        selectedPaths.clear();
    }


    /**
     * Static and shared across instances. Holds picked file paths in tap order, and duplicates are
     * allowed. CopyImagesTask numbers its output files by this order, and onActivityResult indexes
     * into it.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();


    /**
     * Creates the image-pane handler and an observer bound to it. Must run on the main thread,
     * since both the handler and the observer's callbacks use the looper of the creating thread.
     */
    public void registerImageObserver() {

        // A Handler built without a Looper uses the calling thread's looper. onStart calls this
        // method on the main thread, so every case below runs there.
        this.imageHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {

                    // ImageLoader sends this only while imageAdapter is null, so the grid stays
                    // hidden until the first result arrives.
                    case 2001: {
                        imageGrid.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2002: {
                        // The loader hands over its list, and the list the adapter shows is
                        // refilled here on the UI thread.
                        synchronized (images) {
                            images.clear();
                            images.addAll((ArrayList<Image>) message.obj);
                        }
                        // The adapter is created once, wrapped around the images field itself. Its
                        // starting item size is a quarter of screen width, and the updateLayout
                        // call below resets it to the grid size, e.g. 247 px on a 1080 px screen.
                        if (imageAdapter == null) {
                            imageAdapter = new ImageAdapter(GalleryActivity.this.getApplicationContext(), images, (int) (MenuActivity.screenWidth * 0.25));
                            imageGrid.setAdapter(imageAdapter);

                            progressBar.setVisibility(View.INVISIBLE);
                            imageGrid.setVisibility(View.VISIBLE);
                            updateLayout(GalleryActivity.this.getResources().getConfiguration().orientation);
                        } else {
                            imageAdapter.notifyDataSetChanged();
                            // arg1 holds the number of reloaded rows whose ids were selected
                            // before the reload.
                            if (actionMode != null) {
                                selectedCount = message.arg1;
                                actionMode.setTitle("" + selectedCount + " " + getString(R.string.selected));
                            }
                        }
                        break;
                    }
                    // Posted by loadContent, so loading starts on the main thread, where thread
                    // start and join also happen.
                    case 1001: {
                        loadImages();
                        break;
                    }
                    // ImageLoader sends this when the MediaStore query returns a null cursor, so
                    // the spinner does not stay up.
                    case 2005: {
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    default: {
                        super.handleMessage(message);
                    }
                }
            }
        };
        // The observer is bound to imageHandler, so onChange runs on the main thread. loadImages
        // then joins any running image loader there before starting a new one. Until an album
        // has been opened there is no bucket name to load.
        this.imageObserver = new ContentObserver(imageHandler) {
            public void onChange(boolean selfChange) {
                if (bucketName != null) {
                    loadImages();
                }
            }
        };
        // notifyForDescendants is false, and the album observer watches the same URI, so one
        // change to the images table reloads both panes when an album is open.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, imageObserver);

    }


    /**
     * Creates the album-pane handler and observer and resets the view to album mode. Like
     * registerImageObserver, it relies on being called from the main thread.
     */
    public void registerAlbumObserver() {
        albumSelected = false;
        this.albumHandler = new Handler() {
            public void handleMessage(Message message) {

                switch (message.what) {

                    // AlbumLoader sends this only while albumAdapter is null, so the spinner shows
                    // only for the first load.
                    case 2001: {
                        progressBar.setVisibility(View.VISIBLE);
                        albumList.setVisibility(View.INVISIBLE);

                        break;
                    }
                    // Runs on the main thread, the same thread on which the ListView reads albums.
                    // The first result creates the adapter, and later results only notify it.
                    case 2002: {
                        albums.clear();
                        albums.addAll((ArrayList<Album>) message.obj);
                        if (albumAdapter == null) {
                            // Starting item size is a quarter of screen width. updateLayout below
                            // replaces it with a quarter of the display metrics width.
                            albumAdapter = new AlbumAdapter(GalleryActivity.this.getApplicationContext(), albums, (int) (MenuActivity.screenWidth * 0.25));

                            albumList.setAdapter(albumAdapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            albumList.setVisibility(View.VISIBLE);
                            updateLayout(GalleryActivity.this.getResources().getConfiguration().orientation);
                        } else {
                            albumAdapter.notifyDataSetChanged();
                        }


                        break;
                    }
                    case 1001: {
                        loadAlbums();
                        break;
                    }
                    case 2005: {
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    default: {
                        super.handleMessage(message);
                    }
                }

            }
        };
        // Unlike imageObserver, this reloads albums on every change, whether or not an album is
        // open.
        this.albumObserver = new ContentObserver(this.albumHandler) {
            // This is the two-argument onChange overload, which receives the changed URI; the URI
            // is not used.
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this.albumObserver);
    }

    /**
     * Posts 1001 to the handler of the pane in view, and that handler then calls loadAlbums or
     * loadImages. Needs both handlers to exist, which holds only between onStart and onStop.
     */
    @Override
    protected void loadContent() {
        if (!albumSelected) {
            Message message = this.albumHandler.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        } else {
            Message message = this.imageHandler.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerAlbumObserver();
        registerImageObserver();
        // registerAlbumObserver already clears this flag. So each time the activity starts again,
        // the refresh loads the album list, not the last opened bucket.
        albumSelected = false;
        refreshContent();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Loader threads are joined first, so none is left running to post into handlers that are
        // about to be emptied. removeCallbacksAndMessages then drops anything already queued,
        // including a pending 2002 result.
        stopAlbumThread();
        stopImageThread();
        getContentResolver().unregisterContentObserver(this.albumObserver);
        this.albumObserver = null;
        getContentResolver().unregisterContentObserver(this.imageObserver);
        this.imageObserver = null;
        if (this.albumHandler != null) {
            this.albumHandler.removeCallbacksAndMessages(null);
            this.albumHandler = null;
        }
        if (this.imageHandler != null) {
            this.imageHandler.removeCallbacksAndMessages(null);
            this.imageHandler = null;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after onStop, so both loader threads have already been joined and nothing else
        // writes these fields.
        this.albums = null;
        if (this.albumAdapter != null) {
            this.albumAdapter.releaseResources();
        }
        this.albumList.setOnItemClickListener(null);

        this.images = null;
        if (this.imageAdapter != null) {
            this.imageAdapter.releaseResources();
        }
        this.imageGrid.setOnItemClickListener(null);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes item sizes for the new orientation, which also keeps the grid at three
        // columns.
        updateLayout(newConfig.orientation);
    }

    /**
     * Album item size is a quarter of the live display width in either orientation, e.g. 1080 / 4
     * = 270 px. The adapters are updated only if they already exist, so calling this before the
     * first load changes nothing except the column count.
     */
    private void updateLayout(int orientation) {
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int itemSize;
        if (this.albumAdapter != null) {

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                itemSize = dm.widthPixels / 4;
            } else {
                itemSize = dm.widthPixels / 4;
            }
            this.albumAdapter.setItemSize(itemSize);
        }
        if (this.imageAdapter != null) {
            // Uses MenuActivity.screenWidth rather than the display metrics: (1080 - 1080 / 3.2) =
            // 742.5, cast to 742, then 742 / 3 = 247 px per cell, which fills the image pane's
            // width in three columns.
            itemSize = (int) (MenuActivity.screenWidth - MenuActivity.screenWidth / 3.2) / 3;
            this.imageAdapter.setItemSize(itemSize);
        }
        if (this.imageGrid != null) {
            this.imageGrid.setNumColumns(3);
        }
    }

    /**
     * super is not called, so the back key never just finishes this activity. NEW_TASK together
     * with CLEAR_TASK starts MenuActivity in a fresh task, which removes this activity with the
     * rest of the old task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void loadAlbums() {
        GalleryActivity.this.startAlbumThread(new GalleryActivity.AlbumLoader());
    }

    /**
     * Joining the old loader before starting the new one keeps two AlbumLoaders from posting
     * results out of order.
     */
    private void startAlbumThread(Runnable runnable) {
        this.stopAlbumThread();
        this.albumThread = new Thread(runnable);
        this.albumThread.start();
    }

    /**
     * interrupt only sets a flag that AlbumLoader checks once per cursor row. join can therefore
     * block the calling main thread until the query returns and the current row is done.
     */
    private void stopAlbumThread() {
        if (this.albumThread != null && this.albumThread.isAlive()) {
            this.albumThread.interrupt();
            try {
                this.albumThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the message when the handler is null, which happens after onStop.
     */
    private void sendAlbumMessage(int what, Object obj) {
        if (this.albumHandler != null) {
            Message message = this.albumHandler.obtainMessage();
            message.what = what;
            message.obj = obj;
            message.sendToTarget();
        }
    }

    /**
     * Builds every view in code, sized from MenuActivity's screen fields, and adds them to
     * rootLayout in order, so later views draw over earlier ones. Example at 1080 px width: album
     * list 308 wide, divider at x = 308 and 5 wide, image pane from x = 327 and 742 wide.
     */
    protected void initViews() {
        FrameLayout boundaryLayout = new FrameLayout(getApplicationContext());
        boundaryLayout.setBackgroundColor(Color.parseColor("#b4b4b4"));
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams((int) (MenuActivity.screenWidth * 0.005), (int) (MenuActivity.screenHeight * 0.75));
        params4.gravity = Gravity.TOP | Gravity.LEFT;
        params4.leftMargin = (int) (MenuActivity.screenWidth / 3.5);
        boundaryLayout.setLayoutParams(params4);
        rootLayout.addView(boundaryLayout);


        FrameLayout layoutTop = new FrameLayout(getApplicationContext());
        layoutTop.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(MenuActivity.screenWidth, (int) (MenuActivity.screenHeight * 0.08));
        params6.gravity = Gravity.TOP;
        layoutTop.setLayoutParams(params6);
        rootLayout.addView(layoutTop);


        ImageView imgBack = FileUtils.createBackButton(getApplicationContext(), (int) (MenuActivity.screenWidth * 0.03), 0, (int) (MenuActivity.screenHeight * 0.05 * 7.0 / 3.0), (int) (MenuActivity.screenHeight * 0.05));
        imgBack.setBackgroundResource(R.drawable.icon_back_black);
        layoutTop.addView(imgBack);
        // Finishes only this activity, unlike the back key, which goes through onBackPressed and
        // restarts MenuActivity.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //ALBUM FRAME

        FrameLayout albumFrame = new FrameLayout(this);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(MenuActivity.screenWidth / 3, (int) (MenuActivity.screenHeight * 0.67));
        params2.gravity = Gravity.LEFT | Gravity.TOP;
        params2.topMargin = (int) (MenuActivity.screenHeight * 0.08);
        albumFrame.setPadding(0, 5, 0, 5);
        albumFrame.setLayoutParams(params2);
        rootLayout.addView(albumFrame);
        this.albumList = new ListView(getApplicationContext());

        // Stores the tapped album's name for ImageLoader's query, then switches to image mode.
        // bucketName is set before openAlbum, because the loader thread that openAlbum leads to
        // reads it.
        this.albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bucketName = albums.get(position).name;
                albumSelected = true;
                if (bucketName != null) {

                    openAlbum();
                }

            }
        });
        this.albumList.setVerticalScrollBarEnabled(false);
        this.albumList.setDividerHeight(0);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int) (MenuActivity.screenWidth / 3.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.TOP;

        this.albumList.setLayoutParams(params3);

        albumFrame.addView(albumList);


        FrameLayout imageFrame = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams((int) (MenuActivity.screenWidth - MenuActivity.screenWidth / 3.2), (int) (MenuActivity.screenHeight * 0.67));
        params5.gravity = Gravity.LEFT | Gravity.TOP;
        params5.topMargin = (int) (MenuActivity.screenHeight * 0.08);
        params5.leftMargin = (int) (MenuActivity.screenWidth / 3.3);
        imageFrame.setLayoutParams(params5);
        rootLayout.addView(imageFrame);
        this.imageGrid = new GridView(this);
        FrameLayout.LayoutParams params6_2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params6_2.gravity = Gravity.LEFT | Gravity.TOP;
        this.imageGrid.setLayoutParams(params6_2);
        imageFrame.addView(this.imageGrid);


        FrameLayout frameBottom = new FrameLayout(getApplicationContext());
        frameBottom.setBackgroundColor(Color.parseColor("#b4b4b4"));
        FrameLayout.LayoutParams paramBottom = new FrameLayout.LayoutParams(MenuActivity.screenWidth, (int) (MenuActivity.screenHeight * 0.25));
        paramBottom.gravity = Gravity.BOTTOM;
        frameBottom.setLayoutParams(paramBottom);
        rootLayout.addView(frameBottom);


        FrameLayout frameSelected = FileUtils.createFrameLayout(getApplicationContext(), 0, (int) (MenuActivity.screenHeight * 0.0), MenuActivity.screenWidth, (int) (MenuActivity.screenHeight * 0.13));
        rootLayout.addView(frameSelected);

        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        frameSelected.addView(scrollView);

        selectedContainer = FileUtils.createLinearLayout(this, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.addView(selectedContainer);


        final ImageView btnNext = FileUtils.createNextButton(getApplicationContext(), (int) (MenuActivity.screenWidth * 0.03), (int) (MenuActivity.screenWidth * 0.01), (int) (MenuActivity.screenHeight * 0.06 * 6.0 / 3.0), (int) (MenuActivity.screenHeight * 0.06));
        btnNext.setBackgroundResource(R.drawable.icon_next_select);
        frameBottom.addView(btnNext);


        ImageView btnDelete = FileUtils.createDeleteButton(getApplicationContext(), (int) (MenuActivity.screenWidth * 0.03), (int) (MenuActivity.screenHeight * 0.0), (int) (MenuActivity.screenHeight * 0.08), (int) (MenuActivity.screenHeight * 0.08));
        btnDelete.setBackgroundResource(R.drawable.icon_recyle_bin);
        frameBottom.addView(btnDelete);
        // Clears every pick at once: the shared path list, the count text and all thumbnails in
        // the strip.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedPaths.clear();
                selectedCountText.setText("" + selectedPaths.size() + " " + "Selected");
                selectedContainer.removeAllViews();
            }
        });
        selectedCountText = FileUtils.createTextView(getApplicationContext(), (int) (MenuActivity.screenWidth * 0.19), (int) (MenuActivity.screenHeight * 0.02), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectedCountText.setText("0 Selected");
        selectedCountText.setTextColor(Color.parseColor("#cf7318"));
        frameBottom.addView(selectedCountText);


        // Each tap appends, with no duplicate check, so the same path can be picked several times,
        // each time with its own thumbnail. The size check comes before the add, so the list stops
        // at 50 entries.
        this.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (selectedPaths != null) {
                    if (selectedPaths.size() < 50) {
                        // Guards against a position beyond the current list before reading it.
                        if (position < images.size()) {
                            selectedPaths.add(images.get(position).path);
                            selectedCountText.setText("" + selectedPaths.size() + " " + "Selected");
                            selectedContainer.addView(createSelectedThumb(images.get(position).path));

                            ((HorizontalScrollView) selectedContainer.getParent()).fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Limit Images", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // Returning true consumes every event, so no click is fired. With one pick or none, the
        // toast appears for each event of the gesture, on down and on up alike.
        btnNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // At least two picks are required before copying starts.
                if (selectedPaths.size() > 1) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        btnNext.setScaleX(0.8f);
                        btnNext.setScaleY(0.8f);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        btnNext.setScaleX(1);
                        btnNext.setScaleY(1);

                        // The temp folder is wiped and recreated, so files from an earlier, larger
                        // selection do not remain next to the new basic1 to basicN.
                        FileUtils.deleteRecursive(new File(AppPaths.getImageTempDir()));
                        AppPaths.createAppDirectories();
                        // The touch listener already runs on the main thread, so runOnUiThread
                        // runs this at once. The dialog therefore exists before the task posts its
                        // first progress update.
                        GalleryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                progressDialog = ProgressDialog.show(GalleryActivity.this,
                                        "Copying ..", "", true);
                                progressDialog.show();
                            }
                        });

                        // A new task instance is needed on each tap, since an AsyncTask can only
                        // be executed once.
                        new CopyImagesTask().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Select more 1 pictures", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });


    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to basic plus index plus Config.imageExtension in
     * the image temp folder, e.g. basic1 for index 1. It then asks the media scanner to index the
     * file and recycles the bitmap. Returns the file path, or an empty string on any exception,
     * which CopyImagesTask treats as a failure.
     */
    public String saveBitmap(Bitmap bitmap, int index) {
        AppPaths.createAppDirectories();
        File outDir = new File(AppPaths.getImageTempDir());
        File output = new File(outDir, "basic" + index + Config.imageExtension);
        try {
            // close runs in finally, so the stream is released even when compress or flush throws.
            FileOutputStream fos = new FileOutputStream(output);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            scanMediaFile(output.toString());
            FileUtils.recycleBitmap(bitmap);
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Decodes each picked path bounded by min(screenWidth, 1080), e.g. 720 on a 720 px screen and
     * 1080 on a 1440 px one, and saves the results in order. Progress and errors go to the shared
     * progressDialog, and GridChangeActivity opens once the loop ends.
     */
    public class CopyImagesTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            int dimension = MenuActivity.screenWidth;
            if (dimension > 1080) {
                dimension = 1080;
            }

            for (int i = 0; i < selectedPaths.size(); i++) {
                // Published before decoding, so the dialog names the file currently being worked
                // on: i = 0 with 3 picks shows 1/3.
                publishProgress(i);
                Bitmap bitmap = FileUtils.decodeBitmap(selectedPaths.get(i), dimension);
                if (bitmap == null) {
                    // -1 marks a failure to decode or, below, to write. The loop stops there,
                    // images after it are not written, and onPostExecute still opens
                    // GridChangeActivity.
                    publishProgress(-1);
                    break;
                }
                // Output files are numbered from 1, so the first path becomes basic1 plus the
                // configured extension. A failed write stops the loop as a failed decode does.
                if (saveBitmap(bitmap, i + 1).isEmpty()) {
                    publishProgress(-1);
                    break;
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                if (values[0] != -1) {
                    // values[0] + 1 is added as numbers before the string is joined, so the text
                    // reads 1/3 rather than 01/3.
                    progressDialog.setMessage(values[0] + 1 + "/" + selectedPaths.size());
                } else {
                    Toast.makeText(GalleryActivity.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached. The field is cleared in every case, so the next run makes a fresh
                // dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException ignore) {
            } catch (final Exception e) {
            } finally {
                progressDialog = null;
            }
            Intent intent = new Intent(GalleryActivity.this, GridChangeActivity.class);
            startActivityForResult(intent, 1);

        }
    }


    /**
     * Results with null data are ignored for both request codes. Request 1 is shared by
     * GridChangeActivity and EditImageActivity, so each returned index starts video encoding (-2),
     * opens the editor on that pick (which returns here again), or, when out of range, does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 1: {
                    if (resultCode == RESULT_OK) {
                        // A missing extra reads as 0, which is the first pick.
                        selectedIndex = data.getIntExtra(indexKey, 0);
                        if (selectedIndex == -2) {
                            startVideoEncoding();
                            break;
                        }
                        if (selectedIndex < selectedPaths.size()) {
                            String link = selectedPaths.get(selectedIndex);
                            Intent intent = new Intent(GalleryActivity.this, EditImageActivity.class);
                            intent.putExtra("link", link);
                            intent.putExtra(indexKey, selectedIndex);
                            startActivityForResult(intent, 1);
                        }
                    }
                    break;
                }
                // Passes the returned data on as this activity's own result and closes it.
                case 2000:
                    if (resultCode == RESULT_OK && data != null) {

                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Shared by copying and video encoding. startVideoEncoding will not start while this dialog is
     * showing.
     */
    ProgressDialog progressDialog;
    /**
     * Extra key for the pick index, read from results and passed on to EditImageActivity.
     */
    final String indexKey = "index_name";
    int selectedIndex = 0;
    final int defaultFlag = 1;
    /**
     * Seconds each image stays on screen. As a float it prints as 1.0, so the command reads
     * -framerate 1/1.0, which is one image per second.
     */
    float durationSeconds = 1;


    /**
     * Builds one ffmpeg command that turns the numbered images in the input folder into an mp4 and
     * runs it through runFfmpegCommands. It is skipped while a dialog is showing, so a repeated
     * result cannot start a second run, and it needs at least two picks.
     */
    public void startVideoEncoding() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (selectedPaths.size() > 1) {
                // Clears earlier output, recreates the folders and copies the bundled image asset
                // folder into the input folder. A copy failure is ignored and encoding still
                // starts.
                FileUtils.deleteRecursive(new File(AppPaths.getOutputTempDir()));
                AppPaths.createAppDirectories();
                try {
                    AssetUtils.copyAssetFolder(this, this.getAssets(), "image", AppPaths.getInputImageDir());
                } catch (Exception ignored) {
                }
                progressDialog = ProgressDialog.show(this, "Copying files..", "", true);
                progressDialog.show();

                String sourceDir = AppPaths.getInputImagePattern();
                String destDir = AppPaths.getOutputTempFile("temp_basic1" + ".mp4");


                // -start_number 0 makes the input pattern's numbering start at 0. The output is
                // mpeg4 at 13 fps, scaled to 480x480, and written to temp_basic1.mp4 in the output
                // temp folder.
                String cmd = "-framerate 1/" + durationSeconds + " -start_number 0 -i " + sourceDir + " -vcodec mpeg4 -q:v 1 -r 13 -preset ultrafast -pix_fmt yuv420p -vf scale=480x480 " + destDir;
                // Split on single spaces into ffmpeg's argument array, one token per argument.
                String[] command = cmd.split(" ");
                ArrayList<String[]> commandArray = new ArrayList();
                commandArray.add(command);

                runFfmpegCommands(0, commandArray, destDir);
            } else {
                Toast.makeText(GalleryActivity.this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
            }
        }

    }

    // Runs the commands one after another and opens the video editor after the last one.
    private void runFfmpegCommands(final int startIndex, final ArrayList<String[]> commands, final String outPut) {
        // Compared with the list size in onFinish: with a single command, 1 == 1 ends the chain
        // after the first run.
        final int nextIndex = startIndex + 1;
        try {
            // Called before the static ffmpeg field is read.
            FfmpegLoader.getInstance(this);
            FfmpegLoader.ffmpeg.execute(commands.get(startIndex), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailure(String s) {

                }

                @Override
                public void onProgress(String s) {
                    Log.d("TAG", "Started command : ffmpeg " + s);
                    // Each progress line from ffmpeg replaces the dialog message.
                    GalleryActivity.this.progressDialog.setMessage("Processing\n" + s);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                    // The next command starts from onFinish, so the chain moves on once each
                    // command ends. After the last command the dialog is dismissed and
                    // EditVideoActivity receives the output path and the duration.
                    if (nextIndex == commands.size()) {

                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (final IllegalArgumentException ignore) {
                        } catch (final Exception e) {
                        } finally {
                            progressDialog = null;
                        }
                        Intent intent = new Intent(GalleryActivity.this, EditVideoActivity.class);
                        intent.putExtra("KEY_LINK_VIDEO", outPut);
                        intent.putExtra("KEY_DURATION", durationSeconds);
                        startActivity(intent);
                    } else {
                        runFfmpegCommands(nextIndex, commands, outPut);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e2) {

        }
    }

    /**
     * On KitKat and newer, asks the media scanner to index this one file. On older releases it
     * broadcasts media mounted for the whole external storage root instead. A scan can in turn
     * fire the content observers registered in onStart while the activity is running.
     */
    public void scanMediaFile(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Builds one strip item: a square frame 13% of screen height, holding a center-cropped Glide
     * thumbnail 12% of screen height and a remove icon a twentieth of screen width at the top
     * left. At 1920 by 1080 px that gives 249, 230 and 54 px.
     */
    public FrameLayout createSelectedThumb(final String path) {
        final FrameLayout frameItem = new FrameLayout(getApplicationContext());
        final LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.13), (int) (MenuActivity.screenHeight * 0.13));
        params_2.gravity = Gravity.BOTTOM;
        frameItem.setLayoutParams(params_2);

        final ImageView imgThumb = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.12), (int) (MenuActivity.screenHeight * 0.12));
        params.gravity = Gravity.BOTTOM;
        imgThumb.setPadding(4, 4, 4, 4);
        imgThumb.setLayoutParams(params);
        frameItem.addView(imgThumb);

        imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getApplicationContext()).load(path).placeholder(R.drawable.image_placeholder).centerCrop().into(imgThumb);

        final ImageView imgRemove = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(MenuActivity.screenWidth / 20, MenuActivity.screenWidth / 20);
        params1.gravity = Gravity.LEFT | Gravity.TOP;
        params1.topMargin = MenuActivity.screenWidth / 50;
        params1.leftMargin = MenuActivity.screenWidth / 100;
        imgRemove.setLayoutParams(params1);
        imgRemove.setBackgroundResource(R.drawable.icon_remove);
        frameItem.addView(imgRemove);
        imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the drawables, removes the frame from the strip and removes one equal
                // path from selectedPaths. With duplicates, the first equal entry goes, and it
                // holds the same path anyway.
                imgThumb.setBackground(null);
                imgThumb.setImageBitmap(null);
                imgRemove.setBackgroundResource(0);
                selectedContainer.removeView(frameItem);

                removeFromList(selectedPaths, path);
                selectedCountText.setText(selectedPaths.size() + " " + "Images");
            }
        });
        return frameItem;
    }

    /**
     * Removes only the first entry equal to findPath. Breaking right after the remove stops the
     * for-each iterator from moving over the changed list, which would throw
     * ConcurrentModificationException.
     */
    public void removeFromList(ArrayList<String> list, String findPath) {
        for (String link : list) {
            if (link.equals(findPath)) {
                list.remove(link);
                break;
            }
        }
    }

    /**
     * False shows the album list, and true shows the grid for bucketName. loadContent branches on
     * this flag.
     */
    public boolean albumSelected = false;
    TextView selectedCountText;

    /**
     * Switches to image mode and refreshes, which leads to loadContent posting to the image
     * handler.
     */
    public void openAlbum() {
        albumSelected = true;
        refreshContent();
    }

    private void loadImages() {
        GalleryActivity.this.startImageThread(new ImageLoader());
    }

    /**
     * Joining the old image loader before starting a new one keeps an older bucket's result from
     * arriving after a newer one.
     */
    private void startImageThread(final Runnable runnable) {
        this.stopImageThread();
        this.imageThread = new Thread(runnable);
        this.imageThread.start();
    }

    /**
     * Same interrupt-then-join as stopAlbumThread. ImageLoader checks the flag once per row, so
     * this can wait for the running query to return.
     */
    private void stopImageThread() {
        if (this.imageThread != null && this.imageThread.isAlive()) {
            this.imageThread.interrupt();
            try {
                this.imageThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendImageMessage(int what) {
        this.sendMessageWithArg(what, 0, null);
    }

    /**
     * Drops the message while imageHandler is null, after onStop.
     */
    private void sendMessageWithArg(int what, int arg, Object obj) {
        if (this.imageHandler != null) {
            Message message = this.imageHandler.obtainMessage();
            message.what = what;
            message.arg1 = arg;
            message.obj = obj;
            message.sendToTarget();
        }

    }


    /**
     * Loads the open bucket's images on a background thread, newest first, and keeps the selected
     * flag of images already shown. It takes a snapshot of selected ids under the images lock,
     * queries MediaStore by bucket display name, skips rows whose file is gone and posts the new
     * list together with the selected count.
     */
    private class ImageLoader implements Runnable {
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (imageAdapter == null) {
                GalleryActivity.this.sendImageMessage(2001);
            }
            // Ids of images marked selected in the current list whose files still exist. New rows
            // with these ids come back marked as selected.
            HashSet selectedIdSet = new HashSet();
            if (images != null) {
                // Held so that a refill on the UI thread waits for this read.
                synchronized (images) {
                    int size = images.size();
                    for (int i = 0; i < size; ++i) {
                        Image image = images.get(i);
                        if (new File(image.path).exists()) {
                            if (image.selected) {
                                selectedIdSet.add(image.id);
                            }
                        }
                    }
                }
            }
            // Filters by display name, so buckets that share a name are listed together. Sorted by
            // date_added ascending and read from the last row backwards, so the grid starts with
            // the newest image.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, "bucket_display_name =?", new String[]{bucketName}, "date_added");
            if (cursor == null) {
                GalleryActivity.this.sendImageMessage(2005);
            } else {
                ArrayList imageList = new ArrayList(cursor.getCount());
                int selectedCount = 0;
                Image image;
                boolean selected;

                if (cursor.moveToLast()) {
                    do {
                        // Checked once per row. An interrupted load closes the cursor and posts
                        // nothing, so the list on screen stays as it was.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        long id = cursor.getLong(cursor.getColumnIndex(imageProjection[0]));
                        String title = cursor.getString(cursor.getColumnIndex(imageProjection[1]));
                        String path = cursor.getString(cursor.getColumnIndex(imageProjection[2]));
                        // Counted before the file check, so arg1 can include selected rows whose
                        // file was then skipped.
                        selected = selectedIdSet.contains(id);
                        if (selected) {
                            ++selectedCount;
                        }

                        if (new File(path).exists()) {
                            image = new Image(id, title, path, selected);
                            imageList.add(image);
                        }

                    }
                    while (cursor.moveToPrevious());
                }

                cursor.close();
                // Created here, before the 2002 message, so the handler locks and refills a list
                // that is not null.
                if (images == null) {
                    images = new ArrayList();
                }

                // The 2002 message clears and refills the list rather than replacing it, because
                // the adapter built on the first 2002 message keeps a reference to this same list
                // and later reloads only call notifyDataSetChanged.
                GalleryActivity.this.sendMessageWithArg(2002, selectedCount, imageList);
            }

        }
    }

    /**
     * Groups every image row into one Album per bucket id on a background thread. Rows are read
     * newest first, so each album takes the newest row whose file exists, and a bucket whose files
     * are all missing gets no album.
     */
    private class AlbumLoader implements Runnable {
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (albumAdapter == null) {
                GalleryActivity.this.sendAlbumMessage(2001, null);
            }

            // No filter: every image row is scanned to find its bucket, and sorting by date added
            // makes the backwards walk go from newest to oldest.
            Cursor cursor = GalleryActivity.this.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albumProjection, null, null, MediaStore.Images.Media.DATE_ADDED);
            if (cursor == null) {
                GalleryActivity.this.sendAlbumMessage(2005, null);
            } else {
                ArrayList albumList = new ArrayList(cursor.getCount());
                HashSet bucketIdSet = new HashSet();
                if (cursor.moveToLast()) {

                    do {
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        long bucketId = cursor.getLong(cursor.getColumnIndex(albumProjection[0]));
                        String title = cursor.getString(cursor.getColumnIndex(albumProjection[1]));
                        String path = cursor.getString(cursor.getColumnIndex(albumProjection[2]));
                        // A bucket id is recorded only once an existing file is found. If bucket 5
                        // has a newest row with a missing file and an older row with an existing
                        // one, the newest row is skipped and the older row makes the album.
                        if (!bucketIdSet.contains(bucketId)) {
                            if (new File(path).exists()) {
                                albumList.add(new Album(title, path));
                                bucketIdSet.add(bucketId);
                            }
                        }
                    }
                    while (cursor.moveToPrevious());
                }
                cursor.close();

                // Created before posting, so the 2002 handler has a list to clear and fill.
                if (albums == null) {
                    albums = new ArrayList();
                }
                // Cleared and refilled in place, on the UI thread, for the same reason as images:
                // the album adapter holds this list object, not a copy of the field.
                GalleryActivity.this.sendAlbumMessage(2002, albumList);
            }

        }
    }
}
