package com.lorsalor.deepwallpapers.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Reads the list behind a wallpaper grid. */
public class Cells {
    public static List<Object> items(RecyclerView grid) {
        return ((wallpapersAdapter) grid.getAdapter()).wallpaperList;
    }
}
