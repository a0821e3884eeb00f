/*
 * Shows the numbered copies basic1, basic2 and so on from image_temp in a three-column grid of
 * square cells. The top-right next button deletes input_image with all its contents and asks
 * AppPaths for that folder again. It then returns index 0 to the caller. The screen reads
 * MenuActivity's stored screen size for every measurement.
 */
package com.lanvorix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvorix.selectphoto.adapter.ImageAdapter;
import com.lanvorix.selectphoto.model.Image;
import com.lanvorix.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the copied pictures image_temp/basic1...N in a grid. Next empties input_image and hands
 * back to GalleryActivity, which then edits the pictures one by one from index 0.
 */
public class GridChangeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);

        ArrayList<Image> images = new ArrayList<Image>();
        // The scan stops at the first missing number, so with basic1 and basic2 present and basic3
        // absent, only two pictures are listed even if basic4 exists. Each image's id is its
        // number, starting at 1.
        for (int i = 1; FileUtils.fileExists(AppPaths.getImageTempFile("basic" + i + Config.imageExtension)); i++) {
            String path = AppPaths.getImageTempFile("basic" + i + Config.imageExtension);
            images.add(new Image(i, new File(path).getName(), path, false));
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // Each of the three columns is a square a third of the screen width across, the same size
        // the cells are given.
        grid.setAdapter(new ImageAdapter(this, images, MenuActivity.screenWidth / 3));
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The grid starts 8% of the screen height down, below the next button, which ends at 1% +
        // 6% = 7% of the height.
        gridParams.topMargin = (int) (MenuActivity.screenHeight * 0.08);
        root.addView(grid, gridParams);

        ImageView btnNext = FileUtils.createNextButton(this, (int) (MenuActivity.screenWidth * 0.03), (int) (MenuActivity.screenHeight * 0.01),
                (int) (MenuActivity.screenHeight * 0.06 * 6.0 / 3.0), (int) (MenuActivity.screenHeight * 0.06));
        btnNext.setBackgroundResource(R.drawable.icon_next_select);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtils.deleteRecursive(new File(AppPaths.getInputImageDir()));
                AppPaths.getInputImageDir();
                // Index 0 makes the caller start editing from the first picture.
                setResult(RESULT_OK, new Intent().putExtra("index_name", 0));
                finish();
            }
        });
        root.addView(btnNext);
        setContentView(root);
    }
}
