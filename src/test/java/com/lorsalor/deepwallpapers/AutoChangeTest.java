/*
 * Tests the auto-change feature under Robolectric: the auto screen's grid of saved downloads, its
 * switch that starts and stops mascw, and the service changing the home or lock wallpaper.
 * download writes two coloured PNGs into db and puts only one into dbs, so the applied pixel
 * colour shows which file was chosen. The service is driven through onStartCommand so its work
 * runs on the IntentService worker thread. await polls the main looper until the shadow
 * WallpaperManager reports the expected bitmap, and assertWorkerEnds checks that no worker thread
 * is left running.
 */
package com.lorsalor.deepwallpapers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.util.List;

import static com.lorsalor.deepwallpapers.Records.await;
import static com.lorsalor.deepwallpapers.Records.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives the 8 x 8 PNGs real pixels, which the getPixel checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoChangeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lockScreenTypeChangesOnlyTheLockScreen() throws Exception {
        download();
        // Builds the intent directly with Type "Lock screen" instead of the "Home screen" that the
        // switch sends in the test below.
        Intent lock = new Intent(app, mascw.class).putExtra("Time", "1").putExtra("Type", "Lock screen");
        IntentServiceController<mascw> service = Robolectric.buildIntentService(mascw.class, lock).create();
        // create alone does not handle the intent; onStartCommand passes it to the worker thread.
        service.get().onStartCommand(lock, 0, 1);
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(app));
        await(() -> wallpapers.getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertEquals(Color.RED, wallpapers.getBitmap(WallpaperManager.FLAG_LOCK).getPixel(0, 0));
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        service.destroy();
    }

    /** Two downloads, a (red) and b (green); only a is in the auto-change set. */
    private void download() throws Exception {
        for (String id : new String[]{"a", "b"}) {
            File file = Records.image(new File(app.getFilesDir(), id + ".png"), id.equals("a") ? Color.RED : Color.GREEN);
            new db(app).insertdata(id, file.getPath());
        }
        // Only a goes into dbs, so the service has exactly one file to apply and red is the
        // expected pixel.
        new dbs(app).insertdata("a", new File(app.getFilesDir(), "a.png").getPath());
    }

    @Test
    public void gridMarksTheSetAndATapFlipsIt() throws Exception {
        download();
        auto screen = Robolectric.setupActivity(auto.class);
        idle();
        RecyclerView grid = screen.findViewById(R.id.recyclerview);
        dbs set = new dbs(app);
        // Newest download first: b, then a.
        String[] ids = {"b", "a"};
        for (int i = 0; i < 2; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            boolean inSet = ids[i].equals("a");
            assertEquals(inSet, cell.findViewById(R.id.check).getVisibility() == View.VISIBLE);
            cell.performClick();
            idle();
            // The holder is looked up again after idle because notifyItemChanged may rebind the
            // position into a different view.
            cell = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(!inSet, cell.findViewById(R.id.check).getVisibility() == View.VISIBLE);
            // The check mark and the dbs row must flip together: a loses its row and b gains one.
            assertEquals(!inSet, set.hasRow(ids[i]));
        }
    }

    @Test
    public void emptyScreenSaysSo() {
        Robolectric.setupActivity(auto.class);
        // With no downloads, the screen shows a toast in place of a grid.
        assertEquals("List is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchRunsTheServiceWhichNotifiesAndAppliesTheSet() throws Exception {
        download();
        auto screen = Robolectric.setupActivity(auto.class);
        Switch on = screen.findViewById(R.id.switch1);
        on.setChecked(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(mascw.class.getName(), started.getComponent().getClassName());
        // With no other choice made on screen, the started intent carries Time "1" and Type "Home
        // screen".
        assertEquals("1", started.getStringExtra("Time"));
        assertEquals("Home screen", started.getStringExtra("Type"));

        IntentServiceController<mascw> service = Robolectric.buildIntentService(mascw.class, started).create();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Creating the service is enough to post one notification, and tapping it reopens the auto
        // screen.
        assertEquals(1, posted.size());
        assertEquals(auto.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Through IntentService's own worker thread, as the system starts it.
        service.get().onStartCommand(started, 0, 1);
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // Polls instead of asserting once, because the worker thread sets the wallpaper
        // asynchronously.
        await(() -> {
            Bitmap home = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
            return home != null && home.getPixel(0, 0) == Color.RED;
        });

        on.setChecked(false);
        assertEquals(mascw.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertWorkerEnds();
    }

    @Test
    public void withNothingPickedTheSwitchStartsAndStopsAtOnce() throws Exception {
        // Only b is downloaded and dbs stays empty, so the service has nothing to apply.
        new db(app).insertdata("b", Records.image(new File(app.getFilesDir(), "b.png"), Color.GREEN).getPath());
        Switch on = Robolectric.setupActivity(auto.class).findViewById(R.id.switch1);
        on.setChecked(true);
        Intent started = shadowOf(app).getNextStartedService();
        IntentServiceController<mascw> service = Robolectric.buildIntentService(mascw.class, started).create();
        service.get().onStartCommand(started, 0, 1);
        // The worker is done with the intent once it stops the service itself; till then a stop
        // would wait for it.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        on.setChecked(false);
        service.destroy();
        assertWorkerEnds();
        // An empty selection never sets a home wallpaper.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    private static void assertWorkerEnds() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits up to five seconds for each IntentService worker before asserting that it has
            // ended, so a slow thread that does finish does not fail the test.
            if (thread.getName().startsWith("IntentService[")) thread.join(5000);
            assertFalse(thread.getName().startsWith("IntentService[") && thread.isAlive());
        }
    }
}
