/*
 * Fetches the birthday theme list from the server off the UI thread and keeps only themes whose
 * file is not yet in the border theme folder. On the UI thread it then turns them into ThemeItem
 * entries and appends them to the caller's list. The themes list is filled in doInBackground and
 * read in onPostExecute, which AsyncTask runs afterwards on the main thread.
 */
package com.lanvorix;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lanvorix.ladyload.JsonParser;
import com.lanvorix.model.ThemeItem;
import com.lanvorix.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLoadTask extends AsyncTask<String, String, String> {

	private static String themeUrl;
	
	public ArrayList<HashMap<String, String>> themes;
	JsonParser jsonParser = new JsonParser();
	JSONArray themeArray = null;
	Activity activity;
	ArrayList<ThemeItem> items;
	
	public ThemeLoadTask(Activity activity, ArrayList<ThemeItem> items){ 
		this.activity = activity;
		this.items = items;
		
		themeUrl = AppPaths.getThemeLanvoRixListUrl();
		
	}

	@Override
	protected String doInBackground(String... args) {
		themes = new ArrayList<HashMap<String, String>>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		JSONObject json = jsonParser.makeHttpRequest(themeUrl, "GET", params);
		if (json == null) {
			// A failed request leaves themes empty, so onPostExecute shows "No New Item!".
			return "";
		} else {
			Log.d("All Products: ", json.toString());
			try {
				int success = json.getInt("success");

				if (success == 1) {
					themeArray = json.getJSONArray("table_theme_birthday_vin");

					// looping through all themes
					for (int i = 0; i < themeArray.length(); i++) {
						JSONObject c = themeArray.getJSONObject(i);

						// Storing each json item in variable
						String id = c.getString("id");
						String icon = c.getString("icon");
						String link = c.getString("link");
						String size_w = c.getString("size_w");
						String size_h = c.getString("size_h");
						String pad_x = c.getString("pad_x");
						String pad_y = c.getString("pad_y");

						// Runs once per theme entry, before the file check in the border theme
						// folder.
						AppPaths.createAppDirectories();
						// Themes already stored under their link name are skipped, so only new
						// ones reach the list.
						if (!FileUtils.fileExists(AppPaths.getBorderThemeFile(link))) {
							HashMap<String, String> map = new HashMap<String, String>();
							// adding each child node to HashMap key => value

							map.put("id", id);
							map.put("icon", icon);
							map.put("link", link);
							map.put("size_w", size_w);
							map.put("size_h", size_h);
							map.put("pad_x", pad_x);
							map.put("pad_y", pad_y);

							themes.add(map);
						}
					}
				} else {
					// toasts must be shown on the UI thread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "Load Error", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {
				// A malformed entry stops the loop, but themes keeps the entries added before it.
				e.printStackTrace();
			}
		}
		return null;
	}

	protected void showThemes(String result) {
		if (themes.size() == 0) {
			Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
		}
		if (themes.size() != 0) {
			for (int i = 0; i < themes.size(); i++) {
				String link = themes.get(i).get("link");
				String icon = themes.get(i).get("icon");
				String size_w = themes.get(i).get("size_w");
				String size_h = themes.get(i).get("size_h");
				String pad_x = themes.get(i).get("pad_x");
				String pad_y = themes.get(i).get("pad_y");
	
				// Size and padding arrive as strings; a non-numeric value makes Float.parseFloat
				// throw NumberFormatException on the UI thread.
				ThemeItem item = new ThemeItem(link, icon, Float.parseFloat(size_w), 
						Float.parseFloat(size_h), Float.parseFloat(pad_x), Float.parseFloat(pad_y));
	
				items.add(item);
				// Notifies the shared adapter after each append so the list redraws;
				// ListFrameActivity.adapter must already be set when this runs.
				ListFrameActivity.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		showThemes(result);
	}

}
