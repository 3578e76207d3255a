/*
 * Shows the trending tab as a three-column grid. It reuses the fragment_recently_added layout.
 * Once the view exists, a trand_caller gets the grid, the activity, the progress bar and an empty
 * list to fill, and load_card starts the loading.
 */
package com.lorsalor.deepwallpapers.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsalor.deepwallpapers.R;
import com.lorsalor.deepwallpapers.models.trand_caller;

import java.util.ArrayList;

/**
 * Trending tab: trand_caller fills its three-column grid with the newest "recent" wallpapers.
 */
public class fragment_tranding extends Fragment {

    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_recently_added, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // This runs in onViewCreated rather than onCreateView so that findViewById can reach the
        // inflated recyclerview and progressbar; each new view starts with a fresh empty list.
        new trand_caller(recyclerView, getActivity(), view.findViewById(R.id.progressbar), new ArrayList<Object>()).load_card();
    }
}
