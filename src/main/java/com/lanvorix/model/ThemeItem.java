/*
 * A mutable record of one theme. The link and icon fields are each turned into a server URL by
 * AppPaths.getLanvoRixFileUrl, and link also names the saved file. The four floats are kept as
 * given.
 */
package com.lanvorix.model;

public class ThemeItem {
	public String link;
	public String icon;
	public float sizeW;
	public float sizeH;
	public float padX;
	public float padY;

	public ThemeItem(String link, String icon, float sizeW, float sizeH, float padX, float padY) {
		this.link = link;
		this.icon = icon;
		this.sizeW = sizeW;
		this.sizeH = sizeH;
		this.padX = padX;
		this.padY = padY;
	}
}
