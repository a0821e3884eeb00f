/*
 * Creates one ImageLoader on the first call, using that call's context; later calls return it and
 * ignore their context.
 */
package com.lanvorix;

import android.content.Context;

import com.lanvorix.ladyload.ImageLoader;

public class ImageLoaderHolder {
    private static ImageLoaderHolder instance;
    public static ImageLoader imageLoader;

    public static ImageLoader getImageLoader(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHolder();
            imageLoader = new ImageLoader(context);
        }
        return imageLoader;
    }
}
