/*
 * Data holder for one wallpaper record mapped to and from Firebase Realtime Database; @Exclude
 * keeps id and isFavourite out of that mapping, so id carries the node key and isFavourite is
 * local state.
 */
package com.lorsalor.deepwallpapers.models;

import com.google.firebase.database.Exclude;

public class wallpaper {
    //initial data

    @Exclude
    public String id;
    public String title;
    public String url;
    public String curl;
    public String c2url;
    public String p_color;
    public String category;
    public String desc;
    @Exclude
    public boolean isFavourite = false;

    public wallpaper(String id, String p_colour, String title, String desc, String url, String curl,String c2url, String cat) {
        this.id = id;
        this.title = title;
        this.p_color = p_colour;
        this.desc = desc;
        this.curl=curl;
        this.c2url=c2url;
        this.url = url;
        this.category = cat;
    }
}
