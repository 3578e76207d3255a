/*
 * Loads the newest wallpapers from the database "recent" node into a RecyclerView, marks those in
 * the signed-in user's favourites, and mixes native ads into the list. load_card starts two
 * independent single reads: the user's favourites into favwall, or a placeholder when nobody is
 * signed in, and the recent items into wallist. Recent items are sorted newest first by d_time, up
 * to 101 are copied into the caller's wallpaperList, and loadNativeAds then requests ads. When the
 * ad loader stops loading, ads are spliced into wallpaperList at even steps and loadMenu attaches
 * a new wallpapersAdapter1.
 */
package com.lorsalor.deepwallpapers.models;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsalor.deepwallpapers.R;
import com.lorsalor.deepwallpapers.adapter.wallpapersAdapter1;
import com.lorsalor.deepwallpapers.fragment.fragment_tranding;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class trand_caller {
    Context mCtx;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    DatabaseReference dbfavs;
    List<wallpaper1> favwall;
    /**
     * wallist holds every fetched recent item, while wallpaperList is the caller's list that the
     * adapter displays, filled from wallist plus ads.
     */
    List<Object> wallist, wallpaperList;
    /**
     * Ads received so far; insertAdsInMenuItems spreads them through wallpaperList.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Upper bound on ads requested in the single loadAds call.
     */
    public static final int NUMBER_OF_ADS = 5;
    private AdLoader adLoader;

    /**
     * wallpaperList is kept by reference and appended to, so the caller sees the items added
     * later.
     */
    public trand_caller(RecyclerView recyclerView, Context mCtx, ProgressBar pbar, List<Object> wallpaperList) {
        this.recyclerView = recyclerView;
        this.mCtx = mCtx;
        this.progressBar = pbar;
        this.wallpaperList=wallpaperList;
    }

    public void load_card() {

        // Both lists are recreated on each call, but wallpaperList is not cleared, so a second
        // call appends to what is already shown.
        favwall = new ArrayList<>();
        wallist = new ArrayList<>();
        // the favourites are fetched separately into a list and later compared
        // with the fetched wallpapers by calling isfavorite(wallpaper)
        progressBar.setVisibility(View.VISIBLE);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            // Nobody is signed in, so no favourites are read and a single entry with id "1" is
            // added; isfavorite compares ids only, so only an item keyed "1" matches it.
            wallpaper1 temp = new wallpaper1("1", "1", "1", "1", "1", "1", "1", "1", 0);
            favwall.add(temp);
        } else {
            // This read and the "recent" read below run independently. isfavorite sees only the
            // favourites already added when "recent" arrives; this read marks the rest.
            dbfavs = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("favourites");
            progressBar.setVisibility(View.VISIBLE);
            dbfavs.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    progressBar.setVisibility(View.GONE);
                    // Favourites sit one level deeper than recent items, under
                    // users/<uid>/favourites/<group>/<id>, hence the nested loops.
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        for (DataSnapshot d1 : ds.getChildren()) {
                            String ID, title, child, p_color, desc, url, cat, curl, c2url;
                            ID = d1.getKey();
                            title = d1.child("title").getValue(String.class);
                            child = d1.child("child").getValue(String.class);
                            url = d1.child("url").getValue(String.class);
                            p_color = d1.child("p_color").getValue(String.class);
                            cat = d1.child("category").getValue(String.class);
                            curl = d1.child("curl").getValue(String.class);
                            c2url = d1.child("c2url").getValue(String.class);
                            // The stored child value fills the desc parameter.
                            wallpaper1 trending = new wallpaper1(ID, p_color, title, child, url, curl, c2url, cat, 0);
                            favwall.add(trending);
                        }
                    }
                    // "recent" may have arrived first, so its items are marked here too.
                    for (Object item : wallist) {
                        if (isfavorite((wallpaper1) item)) ((wallpaper1) item).isFavourite = true;
                    }
                    // Only an adapter that already exists is refreshed; otherwise loadMenu later
                    // builds one over the same, now marked, objects.
                    if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        // The field is reused for the recent node; the favourites listener is already registered
        // and unaffected.
        dbfavs = FirebaseDatabase.getInstance().getReference("recent");
        progressBar.setVisibility(View.VISIBLE);
        dbfavs.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String ID, title, child, p_color, desc, url, cat, curl, c2url;
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    ID = ds.getKey();
                    title = ds.child("title").getValue(String.class);
                    child = ds.child("child").getValue(String.class);
                    p_color = ds.child("p_color").getValue(String.class);
                    url = ds.child("url").getValue(String.class);
                    cat = ds.child("category").getValue(String.class);
                    curl = ds.child("curl").getValue(String.class);
                    c2url = ds.child("c2url").getValue(String.class);
                    // d_time is stored as text, e.g. "42" gives 42; a missing value stays 0 and
                    // sorts as oldest, while non-numeric text makes Integer.valueOf throw
                    // NumberFormatException.
                    String tmp = ds.child("d_time").getValue(String.class);
                    int tp = 0;
                    if (tmp != null) {
                        tp = Integer.valueOf(tmp);

                    }
                    wallpaper1 trending = new wallpaper1(ID, p_color, title, child, url, curl, c2url, cat, tp);
                    if (isfavorite(trending)) {
                        trending.isFavourite = true;
                    } else {
                        trending.isFavourite = false;
                    }
                    wallist.add(trending);
                }

                // Descending by d_time, e.g. times 5, 9, 2 become 9, 5, 2.
                Collections.sort(wallist, new NewestFirstComparator());
                // Copies indices 0 through 100, so at most 101 items reach the shown list.
                for (int i = 0; i <= 100 && i < wallist.size(); i++) {
                    wallpaperList.add(wallist.get(i));
                }
                // The list is shown only from an ad callback once the loader finishes, so the
                // progress bar is hidden here first.
                loadNativeAds();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void loadMenu() {
        // A new adapter is attached on each call over the shared wallpaperList.
        wallpapersAdapter1 adapter = new wallpapersAdapter1(mCtx, wallpaperList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    private void loadNativeAds() {

        // The ad unit id comes from string resources.
        AdLoader.Builder builder = new AdLoader.Builder(mCtx, mCtx.getString(R.string.ad_unit_id));
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        mNativeAds.add(unifiedNativeAd);
                        // Callbacks arrive once per ad; only the one that finds the loader
                        // finished inserts the ads and shows the list.
                        if (!adLoader.isLoading()) {
                            insertAdsInMenuItems();
                            loadMenu();
                        }
                    }
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        // A native ad failed to load, check if the ad loader has finished loading
                        // and if so, show the list.
                        Log.e("trand_caller", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                        // If the last outstanding ad fails, the list is still shown, with whatever
                        // ads have arrived left out.
                        if (!adLoader.isLoading()) {
                            loadMenu();
                        }
                    }
                }).build();
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }

    /**
     * Linear scan matching on id alone, against whatever favwall holds at call time.
     */
    public  boolean isfavorite(wallpaper1 wallp) {
        for (wallpaper1 tm : favwall) {
            if ((tm.id.equals(wallp.id))) {
                return true;
            }
        }
        return false;
    }

    private void insertAdsInMenuItems() {
        if (mNativeAds.size() <= 0) {
            return;
        }

        // Spacing between ads, e.g. 101 items and 5 ads give offset 21 and inserts at 0, 21, 42,
        // 63 and 84; each insert shifts later items, leaving 20 wallpapers between ads.
        int offset = (wallpaperList.size() / mNativeAds.size()) + 1;
        int index = 0;
        for (UnifiedNativeAd ad : mNativeAds) {
            wallpaperList.add(index, ad);
            index = index + offset;
        }
    }

    /**
     * Casts both arguments to wallpaper1, so it applies only to lists holding no ads yet;
     * comparing the second argument's d_time to the first's gives descending order.
     */
    public static class NewestFirstComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            wallpaper1 temp1 = (wallpaper1) o1;
            wallpaper1 temp2 = (wallpaper1) o2;
            Integer fir = temp2.d_time;
            Integer sec = temp1.d_time;
            return fir.compareTo(sec);
        }
    }


}
