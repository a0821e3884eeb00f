/*
 * Holds one item's file name, size scale and sort order, all set once by the constructor.
 */
package com.lanvorix;

public class ItemInfo {
	public int sortOrder;
	public String fileName;
	public int sizeScale;
	
	public ItemInfo(String _fileName, int _sizeScale, int _sortOrder) {
		this.sortOrder = _sortOrder;
		this.fileName = _fileName;
		this.sizeScale = _sizeScale;
	}
	
	
}
