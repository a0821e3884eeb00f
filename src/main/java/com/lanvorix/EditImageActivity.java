/*
 * Shows one selected picture and saves it for the next editing step. The picture comes from the
 * path in the extra "link", decoded to at most min(screen width, 1080) pixels per side, on a black
 * background with a top-right done button. Tapping done writes that bitmap as a quality-100 JPEG
 * to the input_image pattern formatted with the current index. It then returns the next index to
 * the caller. It depends on MenuActivity having stored the screen size and on
 * GalleryActivity.selectedPaths holding the selection.
 */
package com.lanvorix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvorix.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture of extra "link". Done writes it into input_image as <index>.jpg and hands
 * back the next index, or -2 after the last selected picture.
 */
public class EditImageActivity extends Activity {
    private Bitmap bitmap;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        index = getIntent().getIntExtra("index_name", 0);
        // Caps the decode size at 1080: a 1440-pixel-wide screen gives 1080, and a 720-pixel one
        // gives 720.
        int dimension = Math.min(MenuActivity.screenWidth, 1080);
        bitmap = FileUtils.decodeBitmap(getIntent().getStringExtra("link"), dimension);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        root.addView(image);

        // The button is 6% of the screen height tall and twice that wide; on a 1920-pixel-high
        // screen that is 115 by 230 pixels, 3% of the width from the right edge and 1% of the
        // height from the top.
        ImageView btnDone = FileUtils.createNextButton(this, (int) (MenuActivity.screenWidth * 0.03), (int) (MenuActivity.screenHeight * 0.01),
                (int) (MenuActivity.screenHeight * 0.06 * 6.0 / 3.0), (int) (MenuActivity.screenHeight * 0.06));
        btnDone.setBackgroundResource(R.drawable.icon_next_select);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
        root.addView(btnDone);
        setContentView(root);
    }

    private void done() {
        AppPaths.getInputImageDir();
        try {
            FileOutputStream out = new FileOutputStream(String.format(AppPaths.getInputImagePattern(), index));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With 3 pictures selected, index 1 hands back 2, while index 2 hands back -2 because 3 is
        // not below the selection size.
        int next = index + 1 < GalleryActivity.selectedPaths.size() ? index + 1 : -2;
        setResult(RESULT_OK, new Intent().putExtra("index_name", next));
        finish();
    }
}
