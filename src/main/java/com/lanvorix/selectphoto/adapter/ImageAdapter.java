/*
 * Builds square grid cells from the caller's image list, which it uses directly rather than
 * copying. Each cell is a single centre-cropped ImageView loaded through Glide from the image's
 * path. Cells are reused through convertView, and their size is reapplied on every bind.
 */
package com.lanvorix.selectphoto.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanvorix.R;
import com.lanvorix.selectphoto.model.Image;

import java.util.ArrayList;

/**
 * Grid cells over the caller's list of images (held by reference): each cell shows its image
 * square at the item size.
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Image> images;
    private int itemSize;

    public ImageAdapter(Context context, ArrayList<Image> images, int itemSize) {
        this.context = context;
        this.images = images;
        this.itemSize = itemSize;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    /**
     * Afterwards getCount reports 0, so the grid shows no cells.
     */
    public void releaseResources() {
        images = null;
        context = null;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // AbsListView params fit a direct child of the grid; they are reset on each bind so a
        // recycled cell takes the current size.
        imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        // Glide loads asynchronously, replacing any earlier request on this reused view, with the
        // placeholder shown meanwhile.
        Glide.with(context).load(images.get(position).path).placeholder(R.drawable.image_placeholder).centerCrop().into(imageView);
        return imageView;
    }
}
