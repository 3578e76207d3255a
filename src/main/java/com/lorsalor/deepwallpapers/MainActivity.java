/*
 * Hosts three swipeable tabs in a ViewPager and sends two menu items to other screens. The pager
 * adapter builds a new fragment for each page index. The shared titles array sets both the page
 * count and each tab's label, so it must stay in step with getItem. The options menu is inflated
 * from R.menu.main; a selection is matched by item id to start auto or upload_fragmment, and any
 * other id falls through to the superclass.
 */
package com.lorsalor.deepwallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorsalor.deepwallpapers.fragment.fragment_tranding;
import com.lorsalor.deepwallpapers.fragment.fragmment_random;
import com.lorsalor.deepwallpapers.fragment.recently_added;
import com.lorsalor.deepwallpapers.fragment.upload_fragmment;

/**
 * Launcher screen: the Random, Recently added and Trending tabs; its menu opens the auto-change
 * and upload screens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Order matters here, because index i is both the label and the page that getItem builds for
     * i; reordering these without changing getItem mislabels the tabs.
     */
    final String[] titles = {"Random", "Recently added", "Trending"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // The legacy constructor keeps setUserVisibleHint calls, which recently_added loads from.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position past 1 yields the trending page, and with getCount at 3 only index
                // 2 reaches it.
                if (position == 0) return new fragmment_random();
                if (position == 1) return new recently_added();
                return new fragment_tranding();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_auto) {
            startActivity(new Intent(this, auto.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_upload) {
            startActivity(new Intent(this, upload_fragmment.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
