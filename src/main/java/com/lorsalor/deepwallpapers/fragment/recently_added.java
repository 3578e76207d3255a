/*
 * Shows the wallpapers from the "recent" node in a three-column grid, in reverse key order,
 * twenty-two at a time. Loading happens in setUserVisibleHint each time the fragment becomes
 * visible: it reads the signed-in user's favourites into favwall and, independently, rereads
 * "recent" into interlist. Before copying the first page into wallpaperList, that read resets the
 * lists and the paging index. onViewCreated builds the grid, the adapter over wallpaperList and a
 * scroll listener that copies further pages with loadmore, using st as the index of the next page.
 */
package com.lorsalor.deepwallpapers.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsalor.deepwallpapers.R;
import com.lorsalor.deepwallpapers.adapter.wallpapersAdapter1;
import com.lorsalor.deepwallpapers.models.wallpaper1;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class recently_added extends Fragment
     {
    wallpapersAdapter1 adapter;
    RecyclerView recyclerView;
    String curl;
     DatabaseReference dbfavs;
    /**
     * Not cleared before favourites are appended on a visible call, so repeated calls add repeated
     * entries; isfavorite stops at the first match, so results do not change.
     */
    List<wallpaper1> favwall = new ArrayList<>();
    /**
     * All items from "recent", in reversed order; pages are copied from it by index.
     */
    List<wallpaper1> interlist = new ArrayList<>();
    List<Object> wallpaperList = new ArrayList<>();

    public static final int NUMBER_OF_ADS = 5;
    private AdLoader adLoader;
    int ScrolloutItem;
    int courentitem;
    int totalitem;
    int i=0;
    /**
     * Start index of the next scroll page. It is 22 because the first page, loadmore(0,22), covers
     * indices 0 to 21, and the "recent" callback sets it back to 22.
     */
    int st =22;
    int lst=0;
    boolean isLoading;
    boolean isscrolling=false;
    boolean b=false;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
     ProgressBar progressBar;
     TextView rectrand;

    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return layoutInflater.inflate(R.layout.fragment_recently_added, viewGroup,false);
    }

    /**
     * May be called before onViewCreated. progressBar is null until then, so it is shown only once
     * it exists. Each call that becomes visible fetches "recent" again and replaces the lists with
     * it.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            if (FirebaseAuth.getInstance().getCurrentUser() == null)
            {
                // Without a signed-in user no favourites are read; favwall gets one entry with "1"
                // in each text field, so only an item whose id is "1" can match it.
                wallpaper1 item = new wallpaper1("1","1","1","1","1","1","1","1",1);
                favwall.add(item);

            }
            else {
                dbfavs = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("favourites");
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                dbfavs.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        progressBar.setVisibility(View.GONE);
                        // Walks two levels: each child of favourites holds entries keyed by
                        // wallpaper id.
                        for (DataSnapshot Snapshot1 : dataSnapshot.getChildren()) {


                            for (DataSnapshot Snapshot : Snapshot1.getChildren()) {


                                final String id = Snapshot.getKey();
                                final String title = Snapshot.child("title").getValue(String.class);
                                final String child = Snapshot.child("child").getValue(String.class);
                                final String url = Snapshot.child("url").getValue(String.class);
                                final String pcolor = Snapshot.child("p_color").getValue(String.class);
                                final String cate = Snapshot.child("category").getValue(String.class);
                                final String curl = Snapshot.child("curl").getValue(String.class);
                                final String c2url = Snapshot.child("c2url").getValue(String.class);
                                // The last argument is 0 here; items from "recent" pass their
                                // d_time in that position.
                                wallpaper1 item = new wallpaper1(id, pcolor, title, child, url, curl, c2url, cate, 0);
                                favwall.add(item);


                            }
                        }
                        // "recent" may have arrived first, so its items are marked here too.
                        for (wallpaper1 item : interlist) {
                            if (isfavorite(item)) item.isFavourite = true;
                        }
                        // interlist items are the same objects as those in wallpaperList, so a
                        // redraw shows the new flags.
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        // This fetch is not chained to the favourites fetch, so isfavorite may run before favwall
        // is filled; the favourites fetch then marks the items when it arrives.
        dbfavs = FirebaseDatabase.getInstance().getReference("recent");

        dbfavs.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // wallpaperList is cleared in place, so the adapter bound to it in onViewCreated
                // sees the new contents without being replaced.
                interlist.clear();
                wallpaperList.clear();
                st = 22;
                for (DataSnapshot Snapshot : dataSnapshot.getChildren()) {

                    final String id = Snapshot.getKey();
                    final String title = Snapshot.child("title").getValue(String.class);
                    final String child = Snapshot.child("child").getValue(String.class);
                    final String pcolor = Snapshot.child("p_color").getValue(String.class);
                    final String url = Snapshot.child("url").getValue(String.class);
                    final String cate = Snapshot.child("category").getValue(String.class);
                    final String curl = Snapshot.child("curl").getValue(String.class);
                    final String c2url = Snapshot.child("c2url").getValue(String.class);
                    int d_time = 0;
                    // d_time is stored as a string and parsed to an int, so "12" becomes 12; when
                    // it is absent the item keeps 0.
                    String dtime1=Snapshot.child("d_time").getValue(String.class);
                    if (dtime1 != null) {
                        d_time = Integer.valueOf(dtime1);
                    }
                    wallpaper1 item = new wallpaper1(id, pcolor, title, child, url, curl, c2url, cate, d_time);
                    if (isfavorite(item)) {
                        item.isFavourite = true;
                    }
                    interlist.add(item);

                }
                // Children arrive ordered by key, so reversing puts the last key first in the
                // grid.
                Collections.reverse(interlist);
                // Shows indices 0 to 21, matching st's reset value of 22.
                loadmore(0, 22);

                progressBar.setVisibility(View.GONE);


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        });
        }

    }

       @Override
       public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
           super.onViewCreated(view, savedInstanceState);

           // Fresh lists replace any built before the view existed; the adapter below is bound to
           // this wallpaperList instance.
           favwall = new ArrayList<>();
           wallpaperList = new ArrayList<>();


           recyclerView = view.findViewById(R.id.recyclerview);
            progressBar = view.findViewById(R.id.progressbar);
           progressBar.setVisibility(View.VISIBLE);

           adapter = new wallpapersAdapter1(getActivity(), wallpaperList);
           recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
           recyclerView.setAdapter(adapter);

           recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
               @Override
               public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                   super.onScrollStateChanged(recyclerView, newState);
               }

               @Override
               public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                   super.onScrolled(recyclerView, dx, dy);

                   // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                   // grid set above.
                   LinearLayoutManager linearLayoutManager  = (LinearLayoutManager) recyclerView.getLayoutManager();
                   courentitem = linearLayoutManager.getChildCount();
                   totalitem = linearLayoutManager.getItemCount();
                   ScrolloutItem = linearLayoutManager.findFirstVisibleItemPosition();
                   // canScrollVertically(1) turns false when the bottom row is reached. Example:
                   // with st at 22 this loads indices 22 to 43 and leaves st at 44.
                   if (!isLoading && !recyclerView.canScrollVertically(1)) {
                       progressBar.setVisibility(View.VISIBLE);
                       isscrolling = false;
                       lst = st + 22;
                       loadmore(st, lst);
                       st = lst;
                   }

               }
           });

       }

      /**
       * Copies the interlist items from index start up to end minus one into wallpaperList and
       * redraws. Indices beyond the list size throw inside the loop and are caught and logged one
       * by one, so a short last page is added in part: with 30 items, loadmore(22,44) adds indices
       * 22 to 29.
       */
      private void loadmore(int start,int end){
        i = 0;
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        for (i = 0; i < end; i++) {
            if (start <= i) {
                try {
                    wallpaper1 item = interlist.get(i);
                    wallpaperList.add(item);

                } catch (Exception e) {
                    Log.d("recently_added", "loadmore: " + e);
                }
            }
        }

          adapter.notifyDataSetChanged();
          progressBar.setVisibility(View.GONE);
          isLoading = false;
      }

    /**
     * Linear scan of favwall by id that returns true at the first match, so repeated entries do
     * not matter.
     */
    public boolean isfavorite(wallpaper1 item) {
        for (wallpaper1 item1 : favwall) {
            if (item1.id.equals(item.id)) {
                return true;
            }
        }
        return false;
    }



}
