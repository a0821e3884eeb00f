package com.lanvorix;

/**
 * App-wide settings. serverUrl points at the app's server; here it is the server stand-in in
 * stubs/ on this machine (see README).
 */
public class Config {
	public static String serverUrl = "http://localhost:8080";
	public static String storageFolderName = "Lanvorix";
	public static String adPlacementId = "BANNER_PLACEMENT_ID";
	public static String INTERSTITIAL_AD_ID = "INTERSTITIAL_AD_UNIT_ID";
	public static String imageExtension = ".jpg";
}
