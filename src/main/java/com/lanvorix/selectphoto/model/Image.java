/*
 * A mutable record of one picture. ImageAdapter loads its path, and GridChangeActivity fills id
 * with the file's number from 1, title with the file name and selected with false.
 */
package com.lanvorix.selectphoto.model;

public class Image {
    public long id;
    public String title;
    public String path;
    public boolean selected;

    public Image(long id, String title, String path, boolean selected) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.selected = selected;
    }
}
