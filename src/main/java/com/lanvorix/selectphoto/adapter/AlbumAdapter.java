/*
 * Builds vertical rows for a list view from the caller's album list, which it uses directly rather
 * than copying. Each row holds a square cover image, the album's path loaded through Glide and
 * centre-cropped, above the album name in black. Rows are reused through convertView. The size is
 * reapplied on every bind, so setItemSize takes effect on rows that are already built.
 */
package com.lanvorix.selectphoto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvorix.R;
import com.lanvorix.selectphoto.model.Album;

import java.util.ArrayList;

/**
 * Rows over the caller's list of albums (held by reference): each row shows the album's newest
 * image, square at the item size, above its name.
 */
public class AlbumAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Album> albums;
    private int itemSize;

    /**
     * The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
     */
    public AlbumAdapter(Context context, ArrayList<Album> albums, int itemSize) {
        this.context = context;
        this.albums = albums;
        this.itemSize = itemSize;
    }

    /**
     * Triggers a redraw so rows on screen pick up the new size.
     */
    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    /**
     * Afterwards getCount reports 0, so the list shows no rows.
     */
    public void releaseResources() {
        albums = null;
        context = null;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows were built below, with the cover as child 0 and the name as child 1; the
        // lookups after this rely on that order.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // Adds 5 pixels of padding above and below each row.
            row.setPadding(0, 5, 0, 5);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover);
            TextView name = new TextView(context);
            name.setTextColor(Color.BLACK);
            row.addView(name);
        }
        ImageView cover = (ImageView) row.getChildAt(0);
        // Set on every bind, not only at creation, so a recycled row takes the current item size.
        cover.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
        // Glide loads asynchronously and replaces any earlier request on this reused view, showing
        // the placeholder until the image arrives.
        Glide.with(context).load(albums.get(position).path).placeholder(R.drawable.image_placeholder).centerCrop().into(cover);
        ((TextView) row.getChildAt(1)).setText(albums.get(position).name);
        return row;
    }
}
