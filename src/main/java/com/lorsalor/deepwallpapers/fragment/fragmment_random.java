/*
 * Shows wallpapers from the "recent" database node in a three-column grid, in shuffled order,
 * fifteen at a time. onViewCreated starts two independent single reads. The signed-in user's
 * favourites fill favwall, and "recent" fills interlist1, which is shuffled and copied page by
 * page into wallpaperList, the list the adapter shows. Each item is flagged as favourite by
 * matching its id against favwall, in whichever read finishes second. The scroll listener, swipe
 * refresh and loadmore share st as the index where the next page starts, while a submitted search
 * fills wallpaperList straight from a fresh read of "recent".
 */
package com.lorsalor.deepwallpapers.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorsalor.deepwallpapers.R;
import com.lorsalor.deepwallpapers.adapter.wallpapersAdapter;
import com.lorsalor.deepwallpapers.models.wallpaper;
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

/**
 * Implements SearchView.OnQueryTextListener so that the search box from its options menu calls
 * back into it.
 */
public class fragmment_random extends Fragment  implements  SearchView.OnQueryTextListener{
    wallpapersAdapter adapter;
    RecyclerView recyclerView;
    String curl;
    DatabaseReference dbfavs;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Every wallpaper read from "recent", in shuffled order; pages are copied from here by index,
     * so this order decides what each page shows.
     */
    private List<wallpaper> interlist1 = new ArrayList<>();
    /**
     * What the grid shows. Typed as Object, but this class adds only wallpaper items to it, and
     * they are the same objects held in interlist1, so setting isFavourite on one is seen in both.
     */
    private List<Object> wallpaperList = new ArrayList<>();

    public static final int NUMBER_OF_ADS = 5;
    private AdLoader adLoader;
    int ScrolloutItem;
    int courentitem;
    int totalitem;
    int i=0;
    /**
     * Index in interlist1 where the next scroll page starts; it begins at 15 because the first
     * page, loadmore(0,15), covers indices 0 to 14.
     */
    int st =15;
    int lst=0;
    /**
     * Set for the duration of loadmore and checked by the scroll listener before it asks for
     * another page.
     */
    boolean isLoading;
    boolean isscrolling=false;
    boolean b=false;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    ProgressBar progressBar;


    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);
        return layoutInflater.inflate(R.layout.activity_fragmment_random, viewGroup,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progressbar);

        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new wallpapersAdapter(getActivity(),wallpaperList);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        recyclerView.setAdapter(adapter);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        progressBar.setVisibility(View.VISIBLE);

        // Without a signed-in user no favourites are read; favwall gets one entry with "1" in
        // every field, so isfavorite can only match an item whose key is "1".
        if (FirebaseAuth.getInstance().getCurrentUser() == null)
        {
            wallpaper item = new wallpaper("1","1","1","1","1","1","1","1");
            favwall.add(item);

        }
        else {
            // Favourites sit two levels below users/<uid>/favourites: each child of that node
            // holds wallpaper entries keyed by wallpaper id, and both levels are walked below.
            dbfavs = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("favourites");
            dbfavs.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    for (DataSnapshot Snapshot1 : dataSnapshot.getChildren()) {


                        for (DataSnapshot Snapshot : Snapshot1.getChildren()) {


                            final String id = Snapshot.getKey();
                            final String title = Snapshot.child("title").getValue(String.class);
                            final String child = Snapshot.child("child").getValue(String.class);
                            final String url = Snapshot.child("url").getValue(String.class);
                            final String pcolor = Snapshot.child("p_color").getValue(String.class);
                            final String cate = Snapshot.child("category").getValue(String.class);
                            final String curl=Snapshot.child("curl").getValue(String.class);
                            final String c2url=Snapshot.child("c2url").getValue(String.class);
                            // Arguments follow the constructor's order (id, pcolor, title, child,
                            // url, curl, c2url, cate), which differs from the order the fields are
                            // read above.
                            wallpaper item = new wallpaper(id, pcolor, title, child, url, curl,c2url,cate);
                            favwall.add(item);


                        }
                    }
                    // "recent" may have arrived first, so its items are marked here too.
                    for (wallpaper item : interlist1) {
                        if (isfavorite(item, favwall)) item.isFavourite = true;
                    }
                    // The items in interlist1 are the same objects already paged into
                    // wallpaperList, so a redraw is enough to show the new flags.
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

            // This read is not chained to the favourites read. If "recent" returns first, favwall
            // may still be empty here, and the favourites read marks the items when it arrives.
            dbfavs = FirebaseDatabase.getInstance().getReference("recent");
            dbfavs.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    progressBar.setVisibility(View.GONE);
                    for (DataSnapshot Snapshot : dataSnapshot.getChildren()){

                        final String id = Snapshot.getKey();
                        final String title = Snapshot.child("title").getValue(String.class);
                        final String child = Snapshot.child("child").getValue(String.class);
                        final String pcolor = Snapshot.child("p_color").getValue(String.class);
                        final String url = Snapshot.child("url").getValue(String.class);
                        final String cate = Snapshot.child("category").getValue(String.class);
                        final String curl=Snapshot.child("curl").getValue(String.class);
                        final String c2url=Snapshot.child("c2url").getValue(String.class);

                        wallpaper item = new wallpaper(id, pcolor, title, child, url,curl,c2url,cate);
                        if (isfavorite(item, favwall)) {
                            item.isFavourite = true;
                        }

                        interlist1.add(item);

                    }
                    // The list is shuffled once here and again on every refresh, and paging by
                    // index then walks this order.
                    Collections.shuffle(interlist1);

                    // Shows indices 0 to 14; st already holds 15 for the first scroll page.
                    loadmore(0,15);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    progressBar.setVisibility(View.GONE);
                }
            });


        // Runs before either read returns, so the grid starts empty behind the progress bar.
        adapter.notifyDataSetChanged();
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // A refresh reshuffles the data already in memory and does not fetch "recent" again. Paging
        // starts over, so the next scroll page follows the new first page.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wallpaperList.clear();
                st = 15;
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                if(mSwipeRefreshLayout !=null)
                    mSwipeRefreshLayout.setRefreshing(true);

                Collections.shuffle(interlist1);
                loadmore(0,15);

                // A new adapter and a new layout manager are attached over the same wallpaperList,
                // which puts the grid back at its first row.
                adapter = new wallpapersAdapter(getActivity(),wallpaperList);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
                recyclerView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                // new Handler() binds to the looper of the calling thread, here the main thread,
                // so the spinner is turned off there three seconds later, however fast the
                // in-memory reload finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mSwipeRefreshLayout !=null)
                            mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
                progressBar.setVisibility(View.GONE);

            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                isscrolling=true;

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid
                // set here and for the ones set after a refresh or search.
                LinearLayoutManager linearLayoutManager =(LinearLayoutManager) recyclerView.getLayoutManager();
                courentitem=  linearLayoutManager.getChildCount();
                totalitem=linearLayoutManager.getItemCount();
                ScrolloutItem=linearLayoutManager.findFirstVisibleItemPosition();
                // canScrollVertically(1) is false once the last row is fully in view. onScrolled
                // also runs after layout passes with zero deltas, so a first page too short to
                // fill the screen can pull in the next page without any scrolling.
                if (!isLoading && !recyclerView.canScrollVertically(1)) {

                    isscrolling=false;
                    // Example: with st at 15 this loads indices 15 to 29 and leaves st at 30. Once
                    // interlist1 is used up, each hit at the bottom still advances st by 15 and
                    // adds nothing.
                    lst = st+15;
                    loadmore(st,lst);
                    st=lst;

                }

            }
        });


    }

    /**
     * Appends the interlist1 items from index start up to end minus one to wallpaperList, then
     * redraws. Indices past the end of interlist1 throw IndexOutOfBoundsException inside the loop,
     * and each one is caught and logged, so a short last page is added in part. Example: with 20
     * items, loadmore(15,30) adds indices 15 to 19 and logs ten exceptions.
     */
    private void loadmore(int start,int end) {
        i=0;
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        // The loop starts at 0 and skips indices below start, so its cost grows with end rather
        // than with the page size.
        for (i  = 0; i < end; i++) {
            if (start<=i) {

                try {
                    wallpaper item = interlist1.get(i);
                    wallpaperList.add(item);
                }
                catch (Exception e){
                    Log.d("fragmment_random", "loadmore: " + e);
                }

            }
        }
        adapter.notifyDataSetChanged();
        isLoading = false;
        progressBar.setVisibility(View.GONE);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.search_badge);
        // The action view is cast to android.widget.SearchView, the class whose listener this
        // fragment implements; the menu item's action view must be of that class for the cast to
        // hold.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

    }
    private List<wallpaper> favwall = new ArrayList<>();
    /**
     * Linear scan comparing ids with equals, returning at the first match, so duplicate entries in
     * favourites change nothing. Every entry built in this class takes its id from a snapshot key,
     * so item1.id is set.
     */
    public boolean isfavorite(wallpaper item, List<wallpaper> favourites) {
        for (wallpaper item1 : favourites) {
            if (item1.id.equals(item.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        wallpaperList.clear();
        // The grid holds only the matches, so scrolling adds no shuffled pages after them until a
        // refresh starts paging over.
        st = interlist1.size();
        adapter.notifyDataSetChanged();
        dbfavs = FirebaseDatabase.getInstance().getReference("recent");
        progressBar.setVisibility(View.VISIBLE);
        // Lowercased once so that matching ignores case; each title and category is lowercased per
        // item below.
        final String query1=query.toLowerCase();

        // Reads "recent" again instead of searching interlist1, and adds the results to
        // wallpaperList unshuffled, in the order the snapshot returns them.
        dbfavs.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot Snapshot : dataSnapshot.getChildren()){
                    final String id = Snapshot.getKey();
                    final String title = Snapshot.child("title").getValue(String.class);
                    final String child = Snapshot.child("child").getValue(String.class);
                    final String pcolor = Snapshot.child("p_color").getValue(String.class);
                    final String url = Snapshot.child("url").getValue(String.class);
                    final String cate= Snapshot.child("category").getValue(String.class);
                    final String curl=Snapshot.child("curl").getValue(String.class);
                    final String c2url=Snapshot.child("c2url").getValue(String.class);

                    // Entries without a title are skipped entirely, even if their category would
                    // match.
                    if (title == null) {
                        continue;
                    }
                    // A title match is tested first, and only items whose title does not match are
                    // tested against the category, so no item is added twice. Example: the query
                    // "Sea" becomes "sea" and matches the title "Deep Seaside" as a substring.
                    if (title.toLowerCase().contains(query1)) {


                        wallpaper item = new wallpaper(id,pcolor,title,child,url,curl,c2url,cate);
                        if (isfavorite(item, favwall)) {
                            item.isFavourite = true;
                        }
                        wallpaperList.add(item);
                    } else {
                        try{

                            // When the category is absent, cate is null and this call throws; the
                            // catch below prints the trace and the item is left out.
                            if (cate.toLowerCase().contains(query1)) {
                                wallpaper item = new wallpaper(id,pcolor,title,child,url,curl,c2url,cate);
                                if (isfavorite(item, favwall)) {
                                    item.isFavourite = true;
                                }
                                wallpaperList.add(item);
                            }}
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }



                // Binding a new adapter and grid shows the results from the first row.
                adapter = new wallpapersAdapter(getActivity(),wallpaperList);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
                recyclerView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                // Turns the swipe spinner off after three seconds, whether or not it was on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mSwipeRefreshLayout !=null)
                            mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
                progressBar.setVisibility(View.GONE);


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Returning false lets SearchView carry out its default submit action as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone changes nothing; the list is filtered only on submit.
        return false;
    }
}
