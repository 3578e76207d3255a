/*
 * Checks the launcher: its three tab titles, which tab fragments exist at start and after paging,
 * that the two menu items start the auto and upload screens, and the order and size of the
 * trending grid. Data is written to the database through Records. The @After clear empties those
 * nodes, so each test starts blank.
 */
package com.lorsalor.deepwallpapers;

import android.view.Menu;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorsalor.deepwallpapers.fragment.fragment_tranding;
import com.lorsalor.deepwallpapers.fragment.fragmment_random;
import com.lorsalor.deepwallpapers.fragment.recently_added;
import com.lorsalor.deepwallpapers.fragment.upload_fragmment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorsalor.deepwallpapers.Records.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void clear() {
        Records.clear();
    }

    @Test
    public void startShowsThreeTabsAndTheMenuOpensItsScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Random", pager.getAdapter().getPageTitle(0));
        assertEquals("Recently added", pager.getAdapter().getPageTitle(1));
        assertEquals("Trending", pager.getAdapter().getPageTitle(2));
        // At first only the first two tabs exist, since the pager creates the current page and its
        // neighbour; Trending appears only after paging to index 2.
        assertEquals(Arrays.asList(fragmment_random.class, recently_added.class), tabClasses(activity));
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertTrue(menu.findItem(R.id.search_badge).getActionView() instanceof SearchView);
        pager.setCurrentItem(2);
        idle();
        assertTrue(tabClasses(activity).contains(fragment_tranding.class));

        ShadowActivity shadow = shadowOf(activity);
        // performIdentifierAction goes through onOptionsItemSelected, so each startActivity is
        // recorded as the next started activity.
        menu.performIdentifierAction(R.id.menu_auto, 0);
        assertEquals(auto.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.menu_upload, 0);
        assertEquals(upload_fragmment.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Lists the class of each fragment the activity's manager holds now, in the manager's order.
     */
    private static List<Class<?>> tabClasses(MainActivity activity) {
        List<Class<?>> classes = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) classes.add(fragment.getClass());
        return classes;
    }

    @Test
    public void trendingListsTheNewest101FirstAndUndatedLast() throws Exception {
        // Four records a to d, three of them dated, plus 98 undated z records (z100 to z197), make
        // 102 children under recent.
        Records.put("recent/a", "title", "A", "d_time", "100", "url", "file:///a.png", "p_color", "#112233");
        Records.put("recent/b", "title", "B", "url", "file:///b.png", "p_color", "#112233");
        Records.put("recent/c", "title", "C", "d_time", "300", "url", "file:///c.png", "p_color", "#112233");
        Records.put("recent/d", "title", "D", "d_time", "200", "url", "file:///d.png", "p_color", "#112233");
        for (int i = 100; i < 198; i++) Records.put("recent/z" + i, "title", "Z", "url", "file:///z.png", "p_color", "#112233");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        List<Object> ids = Records.ids(Records.grid(activity, fragment_tranding.class));
        // The expected order is d_time descending (c at 300, d at 200, a at 100), then undated b;
        // the grid holds 101 of the 102 records.
        assertEquals(Arrays.asList("c", "d", "a", "b"), ids.subList(0, 4));
        assertEquals(101, ids.size());
    }
}
