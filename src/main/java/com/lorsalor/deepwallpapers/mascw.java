/*
 * Background service that repeatedly sets saved images as the device wallpaper. onCreate posts a
 * notification that reopens the auto activity; onHandleIntent, on the IntentService worker thread,
 * loads every row of the dbs store, then loops over their file paths, applying each to the home
 * screen, lock screen or both according to the Type extra and waiting Time minutes between rows.
 * onDestroy sets stopped and calls notifyAll under the same monitor, which wakes the pending wait
 * so the loop can end.
 */
package com.lorsalor.deepwallpapers;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class mascw extends IntentService {

    private NotificationManager mNM;
    private int NOTIFICATION = R.string.local_service_started;
    ArrayList<String[]> walllist;
    dbs mydbs;
    int index;
    /** Set by onDestroy, so the wallpaper loop ends when the service is stopped. */
    boolean stopped;


    public mascw() {
        // IntentService uses this string to name its worker thread.
        super("name");
    }



    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Locking this lets the flag change and notifyAll reach a worker blocked in wait, because
        // wait releases the same monitor while it sleeps.
        synchronized (this) {
            stopped = true;
            notifyAll();
        }

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        mydbs = new dbs(this);
        walllist = new ArrayList<>();
        String time = intent.getStringExtra("Time");
        String typ = intent.getStringExtra("Type");

            walllist.clear();
            Cursor result = mydbs.getAlldata();
            synchronized (this) {
                while (result.moveToNext()) {
                    String[] row = new String[3];
                    row[0] = result.getString(0);
                    row[1] = result.getString(1);
                    // Slot 2 is always "-1"; only slot 1, the URI column, is read below.
                    row[2] = "-1";
                    walllist.add(row);

                }
                result.close();
                // cycle through the saved wallpapers until the service is stopped, waiting the chosen
                // minutes between each; with no rows there is nothing to cycle, so the loop ends
                // at once and lets the monitor go
                while (!stopped && !walllist.isEmpty()) {
                    // After the last row the loop starts again at index 0.
                    for (index = 0; index < walllist.size() && !stopped; index++) {
                       try {
                            String[] row = walllist.get(index);
                            // Each label is compared exactly; a value matching none of the three
                            // sets nothing but still waits the full interval.
                            if (typ.equals("Home screen")) setwallpaper(row[1]);
                            if (typ.equals("Lock screen")) setlockwallpaper(row[1]);
                            if (typ.equals("Home & Lock screen")) {
                                setwallpaper(row[1]);
                                setlockwallpaper(row[1]);

                            }
                            // wait returns after the interval, e.g. "2" gives 2 * 60 * 1000 =
                            // 120000 ms, or early when onDestroy calls notifyAll; the stopped
                            // checks in both loops then end the cycle.
                            wait(Integer.parseInt(time) * 60 * 1000);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }
        }



    public void setwallpaper(String uri) {

        WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
        Bitmap bmp = getBitmap(uri);

        try {
            wm.setBitmap(bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setlockwallpaper(String uri) {
        WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());

        Bitmap bmp = getBitmap(uri);
        // Below API 24 this call does nothing, so "Lock screen" leaves the wallpaper unchanged
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // A null crop hint uses the whole bitmap, true allows backup, and FLAG_LOCK
                // targets only the lock screen.
                wm.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getBitmap(String uri) {
        // Without the storage permission this opens the app's settings page but still goes on to
        // read the file.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent();
            intent.setAction(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri2 = Uri.fromParts("package",
                    getPackageName(), null);
            intent.setData(uri2);
            // A service has no task of its own to start the settings screen in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        try {
            // The stored string is used directly as a file path; any failure to open or decode
            // returns null, and decodeStream may itself return null for unreadable data.
            File f = new File(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = new FileInputStream(f);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Show a notification while this service is running.
     */
    private void showNotification() {
        CharSequence text = getText(R.string.local_service_started);

        // The PendingIntent to launch our activity if the user selects this notification
        Intent it = new Intent(this, auto.class);
         PendingIntent contentIntent=PendingIntent.getActivity(this,(int)System.currentTimeMillis(),it,0);


        mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        // API 26 and later require a channel, so one is created with high importance and the
        // builder is tied to the same id; creating it again with an existing id adds no second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("123456", "Channel human readable title", importance);
            mNM.createNotificationChannel(mChannel);

             notification = new Notification.Builder(this)
                    .setContentTitle("Auto change wallpaper")
                    .setContentText(":/")
                    .setSmallIcon(R.drawable.ic_icon)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                     .setChannelId("123456")
                    .build();
             // Both branches post with id 0, so a later post with id 0 replaces this one; tapping
             // it opens the auto activity and, through setAutoCancel, dismisses it.
             mNM.notify(0, notification);
        } else {
             notification = new Notification.Builder(this)
                    .setContentTitle("Auto change wallpaper")
                    .setContentText(":/")
                    .setSmallIcon(R.drawable.ic_icon)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
             mNM.notify(0, notification);
        }

    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only by start and stop intents.
        return null;
    }
}
