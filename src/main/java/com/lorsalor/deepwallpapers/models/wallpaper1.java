/*
 * Wallpaper record with an extra integer d_time that trand_caller sorts newest first; @Exclude
 * keeps id and isFavourite out of database mapping, so they hold the node key and local favourite
 * state.
 */
package com.lorsalor.deepwallpapers.models;

import com.google.firebase.database.Exclude;

public class wallpaper1 {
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
    public int d_time=0;
    @Exclude
    public boolean isFavourite = false;

    public wallpaper1(String id, String p_colour, String title, String desc, String url, String curl, String c2url, String cat, int d_time) {
        this.id = id;
        this.title = title;
        this.p_color = p_colour;
        this.desc = desc;
        this.curl=curl;
        this.c2url=c2url;
        this.url = url;
        this.category = cat;
        this.d_time=d_time;
    }


}
