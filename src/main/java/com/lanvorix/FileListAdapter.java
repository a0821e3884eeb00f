/*
 * Fills a list view with one row per File, showing the file's name and a folder icon only for
 * directories. Rows reuse recycled views through a ViewHolder stored in the view's tag. The list
 * passed in is held, not copied, so changes to it show only after notifyDataSetChanged.
 */
package com.lanvorix;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

	private final ArrayList<File> files;

	private Context context;
	private LayoutInflater inflater;

	boolean showAll;
	AssetManager assetManager;

	ViewHolder holder;

	public FileListAdapter(Context context, ArrayList<File> files, boolean all) {
		this.context = context;
		showAll = all;
		this.files = files;
		assetManager = this.context.getAssets();
		inflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_item_scan, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name_folder);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_folder);
			holder.name.setText(files.get(position).getName());
			convertView.setTag(holder);
		} else {
			// A recycled row already has its holder in the tag, so only the text and icon need to
			// be reset for the new position.
			holder = (ViewHolder) convertView.getTag();
			holder.name.setText(files.get(position).getName());
		}
		// Every row, new or recycled, sizes its icon to screenWidth/10.
		holder.icon.getLayoutParams().width = ScanMusicActivity.screenWidth/10;
		holder.icon.getLayoutParams().height = ScanMusicActivity.screenWidth/10;
		
		if(files.get(position).isDirectory()){
			holder.icon.setBackgroundResource(R.drawable.icon_folder);			
		}
		else{
			// Resource 0 clears the background, so a recycled row that last showed a folder does
			// not keep the folder icon.
			holder.icon.setBackgroundResource(0);
		}
		
		return convertView;
	}
	protected class ViewHolder {
		public TextView name;
		public ImageView icon;
	}

}
