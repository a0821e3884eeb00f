/*
 * A mutable pair of a display name and a path; AlbumAdapter shows the name and loads the path as
 * the cover.
 */
package com.lanvorix.selectphoto.model;

public class Album {
    public String name;
    public String path;

    public Album(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
