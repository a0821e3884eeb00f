package com.lanvorix.collagephoto;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class FrameShapes {

	/**
	 * The photo slots of a frame, each a polygon scaled to width x height. The single-photo frames
	 * have one slot: the whole frame.
	 */
	public static List<List<Point>> getSlotPoints(int frameIndex, int width, int height) {
		List<Point> slot = new ArrayList<Point>();
		slot.add(new Point(0, 0));
		slot.add(new Point(width, 0));
		slot.add(new Point(width, height));
		slot.add(new Point(0, height));
		List<List<Point>> slots = new ArrayList<List<Point>>();
		slots.add(slot);
		return slots;
	}
}
