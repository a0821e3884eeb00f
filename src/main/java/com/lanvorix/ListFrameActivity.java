/*
 * Lists theme icons, one square row a third of the screen width tall per ThemeItem in items. The
 * list is handed to ThemeLoadTask when the screen starts. Tapping a row shows a download dialog
 * with that icon and copies the theme's link file from the server into the border theme folder on
 * a background thread. When the copy succeeds, the item is removed from the list and the adapter
 * is refreshed.
 */
package com.lanvorix;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvorix.model.ThemeItem;
import com.lanvorix.utils.FileUtils;
import com.lanvorix.views.ThumbnailView;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The frame store: lists the server's themes that are not downloaded yet; a tap downloads one
 * into border_theme.
 */
public class ListFrameActivity extends Activity {
	/**
	 * Static, so it always holds the adapter of the most recently created instance of this screen.
	 */
	public static BaseAdapter adapter;
	/**
	 * The same list object backs the adapter, goes to ThemeLoadTask and is shrunk in onPostExecute
	 * on the UI thread.
	 */
	ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView list = new ListView(this);
		list.setBackgroundColor(Color.parseColor("#2b3038"));
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh ImageView is built on every call; convertView is not reused. The icon
				// arrives later from ImageLoader, sampled to about a third of the screen width.
				ImageView icon = new ImageView(ListFrameActivity.this);
				icon.setLayoutParams(new AbsListView.LayoutParams(MenuActivity.screenWidth / 3,
						MenuActivity.screenWidth / 3));
				ImageLoaderHolder.getImageLoader(ListFrameActivity.this).displayImage(
						AppPaths.getLanvoRixFileUrl(items.get(position).icon), icon, MenuActivity.screenWidth / 3);
				return icon;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes items directly, so it must match what the adapter
				// last showed.
				download(items.get(position));
			}
		});
		setContentView(list);
		new ThemeLoadTask(this, items).execute();
	}

	/**
	 * Runs the download on a background AsyncTask and reports only true or false, so any
	 * exception, from the URL, the connection or the file write, simply ends with false and the
	 * item stays listed.
	 */
	void download(final ThemeItem item) {
		ThumbnailView iconView = new ThumbnailView(this);
		ImageLoaderHolder.getImageLoader(this).displayImage(AppPaths.getLanvoRixFileUrl(item.icon),
				iconView, MenuActivity.screenWidth / 5);
		// The dialog is 80% by 60% of the screen width, e.g. 864 by 648 pixels on a
		// 1080-pixel-wide screen.
		final Dialog dialog = DownloadDialogs.createDownloadDialog(this, iconView,
				(int) (MenuActivity.screenWidth * 0.8), (int) (MenuActivity.screenWidth * 0.6));
		dialog.show();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					AppPaths.getBorderThemeDir();
					FileUtils.copyStream(new URL(AppPaths.getLanvoRixFileUrl(item.link)).openStream(),
							new FileOutputStream(AppPaths.getBorderThemeFile(item.link)));
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean downloaded) {
				// The dialog may already be gone, for instance dismissed by the user, so it is
				// dismissed only if still showing.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (downloaded) {
					// ThemeItem does not override equals, so this removes this exact object, not
					// other items with the same fields.
					items.remove(item);
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}
}
