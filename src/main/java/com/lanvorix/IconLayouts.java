/*
 * Works out where an icon sits inside a themed border frame and returns the layout params, with
 * their width, height and margins, as an IconPlacement. Themes numbered 10 or above read four
 * ratios from text named icon_bother<id>_tst under the border theme folder. For lower ids,
 * createIconParams uses a plain square. createIconParamsForLevel instead applies fixed size and
 * margin ratios for themes 1 to 10, and for theme 10 these override the file.
 */
package com.lanvorix;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lanvorix.utils.FileUtils;

public class IconLayouts {
	public static IconPlacement createIconParams(Context context, int idTheme,
			int iconSize, int offset) {
		FrameLayout.LayoutParams params;
		params = new FrameLayout.LayoutParams(iconSize, iconSize);
		if (idTheme >= 10) {
			// The text is expected as px:py:mx:my, four ratios of iconSize. With iconSize 200 and
			// "0.9:0.9:0.05:0.05", the icon becomes 180 x 180 at left 10 and top 10.
			String buf = FileUtils.readTextFromAssets(context, AppPaths.getBorderThemeFile("icon_bother"
					+ idTheme + "_tst"));
			if (buf != null) {
				String[] cuts = buf.split(":");
				try {
					// If the text has fewer than four parts or any part is not a number, the
					// exception is swallowed before params is replaced. The icon then falls back
					// to the first iconSize square, with default gravity and zero margins, which
					// is also the result when buf is null.
					float px = Float.parseFloat(cuts[0]);
					float py = Float.parseFloat(cuts[1]);
					float mx = Float.parseFloat(cuts[2]);
					float my = Float.parseFloat(cuts[3]);

					params = new FrameLayout.LayoutParams((int) (iconSize * px),
							(int) (iconSize * py));
					params.gravity = Gravity.TOP | Gravity.LEFT;
					params.leftMargin = (int) (iconSize * mx);
					params.topMargin = (int) (iconSize * my);

				} catch (Exception ex) {
				}
			}

		} else {
			params = new FrameLayout.LayoutParams(iconSize, iconSize);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = 0;
			params.topMargin = 0;
		}
		return new IconPlacement(params, params.width,
								params.height, params.leftMargin,
								params.topMargin);
	}
	
	public static IconPlacement createIconParamsForLevel(Context context, int idTheme,
			int iconSize, int offset) {
		FrameLayout.LayoutParams params;
		params = new FrameLayout.LayoutParams(iconSize, iconSize);
		if (idTheme >= 10) {
			String buf = FileUtils.readTextFromAssets(context, AppPaths.getBorderThemeFile("icon_bother"
					+ idTheme + "_tst"));
			if (buf != null) {
				String[] cuts = buf.split(":");
				try {
					float px = Float.parseFloat(cuts[0]);
					float py = Float.parseFloat(cuts[1]);
					float mx = Float.parseFloat(cuts[2]);
					float my = Float.parseFloat(cuts[3]);

					params = new FrameLayout.LayoutParams((int) (iconSize * px),
							(int) (iconSize * py));
					params.gravity = Gravity.TOP | Gravity.LEFT;
					params.leftMargin = (int) (iconSize * mx);
					params.topMargin = (int) (iconSize * my);

				} catch (Exception ex) {
				}
			}
		}
		
		
		// Runs after the file lookup, so theme 10 always ends as a plain square at the top-left,
		// whatever its file says.
		if (idTheme == 10) {
			params = new FrameLayout.LayoutParams(iconSize, iconSize);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = (int) (iconSize * 0.00);
			params.topMargin = (int) (iconSize * 0.00);
		}
		
		if (idTheme == 9) {
			params = new FrameLayout.LayoutParams(
					iconSize, 
					iconSize);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = (int) (iconSize * 0.00);
			params.topMargin = (int) (iconSize * 0.00);
		}
		
		if (idTheme == 8) {
			params = new FrameLayout.LayoutParams(
					iconSize, 
					iconSize);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = (int) (iconSize * 0.00);
			params.topMargin = (int) (iconSize * 0.00);
		}
		
		if (idTheme == 7) {
			params = new FrameLayout.LayoutParams(
					iconSize, 
					iconSize);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = (int) (iconSize * 0.00);
			params.topMargin = (int) (iconSize * 0.00);
		}
		
		if (idTheme == 6) {
			params = new FrameLayout.LayoutParams(
					iconSize, 
					iconSize);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = (int) (iconSize * 0.00);
			params.topMargin = (int) (iconSize * 0.00);
		}
		// For iconSize 200, theme 5 gives a 170 px square at left 14 and top 10. Themes 3, 2 and 1
		// give 196 px at 2,2, 190 px at 4,4 and 194 px at 2,2.
		if (idTheme == 5) {
			params = new FrameLayout.LayoutParams(
					(int) (iconSize*0.85), 
					(int) (iconSize*0.85));
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = (int) (iconSize * 0.07);
			params.topMargin = (int) (iconSize * 0.05);
		}
		
		if (idTheme == 4) {
			params = new FrameLayout.LayoutParams(iconSize, iconSize);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = (int) (iconSize * 0.00);
			params.topMargin = (int) (iconSize * 0.00);
		}
		
		if (idTheme == 3) {
			params = new FrameLayout.LayoutParams((int) (iconSize*0.98), (int) (iconSize*0.98));
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = (int) (iconSize * 0.01f);
			params.topMargin = (int) (iconSize * 0.01f);
		}
		if (idTheme == 2) {
			params = new FrameLayout.LayoutParams((int) (iconSize*0.95), (int) (iconSize*0.95));
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.leftMargin = (int) (iconSize * 0.02f);
			params.topMargin = (int) (iconSize * 0.02f);
		}
		if (idTheme == 1) {
			params = new FrameLayout.LayoutParams((int) (iconSize * 0.97), (int) (iconSize * 0.97));
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.topMargin = (int) (iconSize * 0.01f);
			params.leftMargin = (int) (iconSize * 0.01f);
		}
		// Ids below 1, and ids above 10 without a readable file, return the initial iconSize
		// square with default gravity.
		return new IconPlacement(params, params.width,
								params.height, params.leftMargin,
								params.topMargin);
	}
}
