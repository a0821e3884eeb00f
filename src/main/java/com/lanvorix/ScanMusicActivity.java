/*
 * A folder browser over external storage, starting at its root. Tapping a folder replaces the list
 * with that folder's contents. Tapping a file copies it under its own name into the music folder
 * and closes the screen, or shows a toast if the copy fails with an IOException. There is no way
 * back up, since only the tapped folder's children are listed.
 */
package com.lanvorix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvorix.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses external storage: a folder tap lists that folder, a file tap copies the file into the
 * app's music folder and closes the screen.
 */
public class ScanMusicActivity extends Activity {
	/**
	 * Stores its own screen width, separate from MenuActivity.screenWidth, set each time this
	 * screen is created.
	 */
	public static int screenWidth;
	/**
	 * Shared with the adapter and changed in place, so the adapter must be told of every change.
	 */
	ArrayList<File> files = new ArrayList<File>();
	FileListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		ListView list = new ListView(this);
		adapter = new FileListAdapter(this, files, true);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					showFolder(file);
				} else {
					copyToMusic(file);
				}
			}
		});
		setContentView(list);
		showFolder(Environment.getExternalStorageDirectory());
	}

	void showFolder(File folder) {
		files.clear();
		// listFiles returns null for an unreadable folder, which then shows as an empty list
		// rather than failing.
		File[] children = folder.listFiles();
		if (children != null) {
			files.addAll(Arrays.asList(children));
		}
		adapter.notifyDataSetChanged();
	}

	void copyToMusic(File file) {
		try {
			AppPaths.getMusicDir();
			// copyStream closes both streams; finish runs only when the copy succeeds, so the
			// screen stays open after a failure.
			FileUtils.copyStream(new FileInputStream(file), new FileOutputStream(AppPaths.getMusicFile(file.getName())));
			finish();
		} catch (IOException e) {
			Toast.makeText(this, "Can't copy " + file.getName(), Toast.LENGTH_SHORT).show();
		}
	}
}
