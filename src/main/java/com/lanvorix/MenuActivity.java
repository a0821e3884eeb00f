/*
 * The launcher screen. It stores the display size in pixels in static fields that other screens
 * read, asks AppPaths to create the app folders, then shows four centred entries. Each entry
 * starts its own fixed intent. It must run before the other screens, or they read a size of zero.
 */
package com.lanvorix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvorix.collagephoto.MainMagazineActivity;

/**
 * The launcher: records the screen size, creates the app folders and opens the four screens.
 */
public class MenuActivity extends Activity {
    /**
     * Both stay 0 until this screen's onCreate has run, and are overwritten each time it runs.
     */
    public static int screenWidth;
    public static int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        AppPaths.createAppDirectories();

        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER);
        menu.setBackgroundColor(Color.parseColor("#2b3038"));
        addEntry(menu, R.string.photos_to_video, new Intent(this, GalleryActivity.class));
        addEntry(menu, R.string.photo_frame, new Intent(this, MainMagazineActivity.class)
                .putExtra("type", 1).putExtra("current_index_frame", 1));
        addEntry(menu, R.string.frame_store, new Intent(this, ListFrameActivity.class));
        addEntry(menu, R.string.music, new Intent(this, ScanMusicActivity.class));
        setContentView(menu);
    }

    /**
     * Each entry is 70% of the screen width, with margin and padding of screenHeight / 40 above
     * and below; on a 1920-pixel-high screen that is 48 pixels each.
     */
    private void addEntry(LinearLayout menu, int label, final Intent intent) {
        TextView entry = new TextView(this);
        entry.setText(label);
        entry.setTextSize(24);
        entry.setTextColor(Color.WHITE);
        entry.setBackgroundColor(Color.parseColor("#1e88e5"));
        entry.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (screenWidth * 0.7),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, screenHeight / 40, 0, screenHeight / 40);
        entry.setPadding(0, screenHeight / 40, 0, screenHeight / 40);
        entry.setLayoutParams(params);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same Intent object is started on every tap of this entry.
                startActivity(intent);
            }
        });
        menu.addView(entry);
    }
}
