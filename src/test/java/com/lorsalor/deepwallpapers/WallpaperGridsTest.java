/*
 * Drives MainActivity under Robolectric after seeding wallpaper records through the Records
 * helper, then reads each grid's adapter list back to check paging, favourite marks, search, the
 * recently-added tab and the download and set-wallpaper popups. Every test seeds records before
 * setting up the activity and calls idle() before reading a grid. The popups are built from the
 * intents that a grid cell's buttons start, and runTask waits for a popup's progress bar to be
 * GONE before rows in db or the shadow wallpapers are checked. Records.clear runs after each test.
 */
package com.lorsalor.deepwallpapers;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lorsalor.deepwallpapers.fragment.fragmment_random;
import com.lorsalor.deepwallpapers.fragment.recently_added;
import com.lorsalor.deepwallpapers.poopup.downloadpop;
import com.lorsalor.deepwallpapers.poopup.set_pop;
import com.lorsalor.deepwallpapers.poopup.setpopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.lorsalor.deepwallpapers.Records.await;
import static com.lorsalor.deepwallpapers.Records.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives real bitmaps, so getPixel in the set-wallpaper test reads the colour each
 * image was written with.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperGridsTest {
    @After
    public void clear() {
        Records.clear();
    }

    @Test
    public void randomShowsFifteenThenTheNextPageAndMarksFavourites() throws Exception {
        // The FirebaseAuth stub reports a signed-in user with this uid, whose favourites path
        // holds r12.
        System.setProperty("deepwallpapers.uid", "u1");
        Records.put("users/u1/favourites/best/r12", "title", "T12");
        // Twenty records, r10 to r29: the first page holds 15, so reaching the bottom must bring
        // in the other 5.
        for (int i = 10; i < 30; i++) Records.wallpaper("recent/r" + i, "T" + i, "c", "file:///none.png");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        RecyclerView grid = Records.grid(activity, fragmment_random.class);
        assertEquals(15, Records.ids(grid).size());
        grid.scrollBy(0, 100000);
        idle();
        List<Object> ids = Records.ids(grid);
        // Counting distinct ids checks that all 20 records appear; a duplicated cell would not
        // change this count.
        assertEquals(20, new HashSet<>(ids).size());
        List<Object> favourites = Records.field(grid, "isFavourite");
        // Only r12 is marked favourite, each flag matched to its id by position.
        for (int i = 0; i < ids.size(); i++) assertEquals(ids.get(i).equals("r12"), favourites.get(i));

        // Pull to refresh starts again at the first page, and scrolling goes on from there.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener is private in SwipeRefreshLayout, so it is read by reflection and called as
        // a pull would call it; the grid's parent is that layout.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(grid.getParent())).onRefresh();
        idle();
        // Fifteen again, not 35, means the refresh replaced the list rather than adding to it.
        assertEquals(15, Records.ids(grid).size());
        grid.scrollBy(0, 100000);
        idle();
        assertEquals(20, new HashSet<>(Records.ids(grid)).size());
    }

    @Test
    public void searchListsOnlyTitleAndCategoryMatchesIgnoringCase() throws Exception {
        // a matches by title and b only by category, so both fields are searched; the Red/warm
        // records match neither.
        Records.wallpaper("recent/a", "Blue Sky", "sky", "file:///a.png");
        Records.wallpaper("recent/b", "Forest", "BlueTones", "file:///b.png");
        for (int i = 10; i < 30; i++) Records.wallpaper("recent/r" + i, "Red", "warm", "file:///none.png");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        RecyclerView grid = Records.grid(activity, fragmment_random.class);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar))
                .getMenu().findItem(R.id.search_badge).getActionView();
        // Passing true submits the query, and its mixed case must still find Blue and BlueTones.
        search.setQuery("bLUE", true);
        // Scrolled while the search's read is still pending.
        grid.scrollBy(0, 100000);
        idle();
        // Exactly a and b in key order: no page of Red records slipped in after the search.
        assertEquals(Arrays.asList("a", "b"), Records.ids(grid));
    }

    @Test
    public void recentlyAddedListsNewestFirstWhenVisible() throws Exception {
        List<String> pushed = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each push key sorts after the one before, so adding each id at the front of pushed
            // gives newest first.
            String id = Records.ref("recent").push().getKey();
            Records.wallpaper("recent/" + id, "T" + i, "c", "file:///none.png");
            pushed.add(0, id);
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        RecyclerView grid = Records.grid(activity, recently_added.class);
        // Nothing is listed before the recently-added tab has been shown.
        assertEquals(0, Records.ids(grid).size());
        ViewPager pager = activity.findViewById(R.id.pager);
        // Shown again after another tab, it lists each record once.
        for (int tab : new int[]{1, 2, 1}) {
            pager.setCurrentItem(tab);
            idle();
        }
        // Three ids, newest first; a second listing appended on the return to tab 1 would make
        // six.
        assertEquals(pushed, Records.ids(grid));
    }

    @Test
    public void downloadWritesTheImageAndRecordsItOnce() throws Exception {
        File source = Records.image(new File(RuntimeEnvironment.getApplication().getFilesDir(), "w.png"), Color.RED);
        String url = Uri.fromFile(source).toString();
        Records.wallpaper("recent/w1", "Wall", "c", url);
        // The preview URL points at a missing file, so the intent's curl extra can be told apart
        // from url.
        Records.put("recent/w1", "curl", "file:///missing.png");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        Intent intent = click(activity, Records.grid(activity, fragmment_random.class), 0, R.id.download);
        assertEquals(downloadpop.class.getName(), intent.getComponent().getClassName());
        // c2url is url with ?med appended; the extras are compared as one ordered list.
        assertEquals(Arrays.asList("file:///missing.png", url + "?med", url, "w1"), Arrays.asList(intent.getStringExtra("curl"),
                intent.getStringExtra("c2url"), intent.getStringExtra("url"), intent.getStringExtra("id")));

        Activity popup = Robolectric.buildActivity(downloadpop.class, intent).setup().get();
        // A download that fails records nothing.
        runTask(popup, R.id.dwnlow);
        assertEquals(0, new db(popup).getAlldata().getCount());
        // Downloading the high quality twice still leaves one row, checked after each run.
        for (int i = 0; i < 2; i++) {
            runTask(popup, R.id.dwnhigh);
            Cursor rows = new db(popup).getAlldata();
            assertEquals(1, rows.getCount());
        }
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "deep/img_w1.jpg");
        // The saved file is named img_<id>.jpg yet holds the source PNG's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void setWallpaperAppliesHomeLockOrBoth() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            File image = Records.image(new File(RuntimeEnvironment.getApplication().getFilesDir(), i + ".png"), colors[i]);
            Records.wallpaper("recent/w" + i, "Wall", "c", Uri.fromFile(image).toString());
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        RecyclerView grid = Records.grid(activity, fragmment_random.class);
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(activity));
        // A download that fails sets and records nothing.
        Intent missing = new Intent(activity, set_pop.class).putExtra("rurl", "file:///missing.png").putExtra("id", "gone");
        runTask(Robolectric.buildActivity(set_pop.class, missing).setup().get(), R.id.set_ab);
        assertEquals(0, new db(activity).getAlldata().getCount());
        int[] buttons = {R.id.set_home, R.id.set_lock, R.id.set_ab};
        for (int i = 0; i < 3; i++) {
            // The cell's position is looked up by id rather than assumed to be i.
            Intent quality = click(activity, grid, Records.ids(grid).indexOf("w" + i), R.id.set);
            Activity picker = Robolectric.buildActivity(setpopup.class, quality).setup().get();
            picker.findViewById(R.id.sethigh).performClick();
            // Choosing high quality in the picker starts the set_pop intent used next.
            Intent set = shadowOf(picker).getNextStartedActivity();
            runTask(Robolectric.buildActivity(set_pop.class, set).setup().get(), buttons[i]);
            // Lock leaves the home screen as the home button set it.
            assertEquals(colors[i == 1 ? 0 : i], wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
            // Rounds: home red, lock green, both blue; lock is checked from the second round, once
            // it has been set.
            if (i != 0) assertEquals(colors[i], wallpapers.getBitmap(WallpaperManager.FLAG_LOCK).getPixel(0, 0));
        }
        // One row per successful set, w0 to w2; the failed attempt added none.
        assertEquals(3, new db(activity).getAlldata().getCount());
    }

    /** Clicks a control of the grid cell at position and returns the intent it started. */
    private static Intent click(Activity activity, RecyclerView grid, int position, int control) {
        // Scrolling first lets the cell be laid out, since the view holder lookup needs a bound
        // cell.
        grid.scrollToPosition(position);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(control).performClick();
        // The shadow hands back the next started intent and takes it off its queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks a popup's button and waits until its task has hidden the progress bar again. */
    private static void runTask(Activity popup, int button) throws InterruptedException {
        popup.findViewById(button).performClick();
        View progress = popup.findViewById(R.id.progress_bar);
        await(() -> progress.getVisibility() == View.GONE);
    }
}
