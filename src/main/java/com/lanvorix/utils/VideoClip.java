/*
 * Plain data holder pairing an effect file name with a clip length in whole seconds.
 */
package com.lanvorix.utils;

public class VideoClip {
	public String effectFileName;
	public int durationSeconds;
}
