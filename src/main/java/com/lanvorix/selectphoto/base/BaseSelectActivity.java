package com.lanvorix.selectphoto.base;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Base of the picture-selection screens: keeps the screen's root layout and reloads the content
 * on request.
 */
public abstract class BaseSelectActivity extends Activity {
    protected FrameLayout baseLayout;

    protected abstract void loadContent();

    protected void refreshContent() {
        loadContent();
    }

    protected void initBaseLayout(FrameLayout layout) {
        baseLayout = layout;
    }
}
