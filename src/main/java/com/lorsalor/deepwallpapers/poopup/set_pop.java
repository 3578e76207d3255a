/*
 * Sets a downloaded image as the home-screen wallpaper, the lock-screen wallpaper, or both, from a
 * popup whose buttons each start one of three AsyncTasks with the URL and id from the launching
 * intent. Every task downloads the URL into DCIM/deep/img_<id>.jpg on a worker thread, reports a
 * percentage to the shared progressBar, and returns the id, or null on any exception. On the UI
 * thread the task rebuilds the path, passes it to setwallpaper, setlockwallpaper or both, toasts
 * it, and calls mydb.insertdata when mydb.hasRow(id) is false. Each setter decodes the file again
 * through getBitmap and scales it to the screen before handing it to WallpaperManager.
 */
package com.lorsalor.deepwallpapers.poopup;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorsalor.deepwallpapers.R;
import com.lorsalor.deepwallpapers.db;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class set_pop extends Activity {
    db mydb;
    /**
     * Shared by all three task types; each task's onPreExecute and onProgressUpdate look the view
     * up again and store it here before using it.
     */
    private ProgressBar progressBar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.progress_bar);
        setContentView(R.layout.set_popup);
        final DisplayMetrics dm = new DisplayMetrics();
        ImageView  btnhome = findViewById(R.id.set_home);
        ImageView btnlock = findViewById(R.id.set_lock);
        ImageView btnboth = findViewById(R.id.set_ab);
       TextView ab = findViewById(R.id.text_ab);
        TextView lock = findViewById(R.id.text_lock);


          getWindowManager().getDefaultDisplay().getMetrics(dm);
            mydb=new db(this);

    int width = dm.widthPixels;
    int height = dm.heightPixels;
       // Sizes the popup to 98% of the screen width and 60% of its height, e.g. 1058 × 1404 px on
       // a 1080 × 2340 display.
       getWindow().setLayout((int) (width * 0.98), (int) (height * 0.6));

        Intent intent = getIntent();
        final String rurl = intent.getStringExtra("rurl");
        // Only rurl and id are read. setpopup puts exactly these two extras, with rurl set to the
        // quality its user picked.
        final String id = intent.getStringExtra("id");


        // The home button runs HomeWallpaperTask, the lock button LockWallpaperTask, and the both
        // button HomeAndLockWallpaperTask.
        btnhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is made per click, since an AsyncTask instance can execute only once;
                // rurl goes in urls[0] and id in urls[1].
                new HomeWallpaperTask().execute(rurl, id);
            }
        });
    // Lock-screen wallpapers need API 24
    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                    // Hiding the lock and both buttons with their labels keeps LockWallpaperTask
                    // and HomeAndLockWallpaperTask out of reach on these systems. The listeners
                    // below are still attached, but hidden views receive no clicks.
                    btnlock.setVisibility(View.GONE);
                    btnboth.setVisibility(View.GONE);
                    ab.setVisibility(View.GONE);
                    lock.setVisibility(View.GONE);
    }
        btnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LockWallpaperTask().execute(rurl, id);
            }
        });

        btnboth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new HomeAndLockWallpaperTask().execute(rurl, id);
            }
        });




    }

    /**
     * Downloads the image and then applies it to both screens. It keeps the same download steps
     * and null-on-failure result as HomeWallpaperTask and LockWallpaperTask; the three differ only
     * in which setter onPostExecute calls.
     */
    public class HomeAndLockWallpaperTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
            super.onPreExecute();
           progressBar = findViewById(R.id.progress_bar);
           progressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            InputStream input = null;
            OutputStream output = null;
            URLConnection connection = null;
            try {
                URL url1 = new URL(urls[0]);
                connection = (URLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                connection.connect();
                // The length comes from this connection; the bytes come from the second stream
                // that openStream opens on the same URL.
                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url1));

                // The file is named by id only, so a second download with the same id overwrites
                // it, whichever quality was chosen.
                String fileName = "img_" + urls[1] + ".jpg";


                File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep");
                myDir.mkdirs();


                // fileInDir throws if the name resolves outside DCIM/deep, and that IOException
                // lands in the catch below with a null result.
                output = new FileOutputStream(fileInDir(myDir, fileName));

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // A whole percentage computed in long: for a 512000-byte image, after 5120
                    // bytes progress is 5120*100/512000 = 1. A reported length of 0 throws
                    // ArithmeticException here, which the catch turns into a null result.
                    int progress = (int) ((total * 100) / lenghtOfFile);
                    publishProgress(progress);
                    output.write(data, 0, count);
                }
                // Asks the media scanner to index the file so gallery apps list it.
                MediaScannerConnection.scanFile(set_pop.this
                        , new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep/" + fileName}, null, null);

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                // No id tells onPostExecute that there is no whole file to use or record.
                return null;
            }

            return (urls[1]);
        }


        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
              progressBar = findViewById(R.id.progress_bar);
             progressBar.setProgress(values[0]);
        }

        /**
         * Runs on the UI thread. A null id means doInBackground failed, so only the progress bar
         * is hidden.
         */
        protected void onPostExecute(String id) {

            super.onPostExecute(id);
            if (id == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            String mypic = "img_" + id + ".jpg";
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep/" + mypic;
            // setwallpaper and setlockwallpaper each read and decode the file on their own call,
            // both on the UI thread.
            setwallpaper(path);
            setlockwallpaper(path);
            Toast.makeText(getApplicationContext(), path, Toast.LENGTH_LONG).show();
            // insertdata runs only when hasRow(id) is false, so applying the same id again adds
            // nothing through this call.
            if (!mydb.hasRow(id)) {
                mydb.insertdata(id, path);
            }
   progressBar.setVisibility(View.GONE);
        }


    }





    /**
     * Downloads the image and applies it to the home screen only, through setwallpaper.
     */
    public class HomeWallpaperTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            InputStream input = null;
            OutputStream output = null;
            URLConnection connection = null;
            try {
                URL url1 = new URL(urls[0]);
                connection = (URLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url1));
                String fileName= "img_" + urls[1] + ".jpg";


                File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep");
                myDir.mkdirs();


                output = new FileOutputStream(fileInDir(myDir, fileName));

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Uses the same formula as the other tasks: total*100 over the reported
                    // length, truncated to an int.
                    int progress = (int) ((total * 100) / lenghtOfFile);
                    publishProgress(progress);
                    output.write(data, 0, count);
                }
                MediaScannerConnection.scanFile(set_pop.this
                        , new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep/" + fileName}, null, null);

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                // No id tells onPostExecute that there is no whole file to use or record.
                return null;
            }

            // Returning the id rather than the path lets onPostExecute rebuild the path from the
            // same DCIM/deep/img_<id>.jpg pattern.
            return (urls[1]);
        }


        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setProgress(values[0]);
        }

        protected void onPostExecute(String id) {

            super.onPostExecute(id);
            if (id == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            String mypic = "img_" + id + ".jpg";
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep/" + mypic;
             setwallpaper(path);
            Toast.makeText(getApplicationContext(), path, Toast.LENGTH_LONG).show();
            if (!mydb.hasRow(id)) {
                mydb.insertdata(id, path);
            }
            progressBar.setVisibility(View.GONE);

        }


    }

    /**
     * Decodes the file at path, scales it by its aspect ratio and sets it through
     * WallpaperManager.setBitmap. It does nothing if getBitmap returns null, and an IOException
     * from setBitmap is only printed.
     */
    public void setwallpaper(String path) {
        WallpaperManager wM = WallpaperManager.getInstance(getApplicationContext());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap bm = getBitmap(path);


        if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            // Width over height as a double. Multiplying by 1.0 avoids integer division, which
            // would give 0 for every portrait image.
            double aspect = (width * 1.0) / (height * 1.0);
            double scrasp = 0.7;

            // Images at least 0.7 wide per unit of height keep their own width and are scaled to
            // the screen height: 1920 × 1080 (aspect 1.78) becomes 1920 × 2340 on a 2340-px-tall
            // screen. Narrower ones, such as 1080 × 2400 (0.45), take the else branch and are
            // scaled to exactly the screen size. Only this branch shows the R.string.wallset
            // toast.
            if (aspect >= scrasp) {
                bm = Bitmap.createScaledBitmap(bm, width, dm.heightPixels, true);
                try {

                    wM.setBitmap(bm);
                    Toast.makeText(getApplicationContext(), R.string.wallset, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                bm = Bitmap.createScaledBitmap(bm, dm.widthPixels, dm.heightPixels, true);
                try {
                    wM.setBitmap(bm);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Uses the same decode and aspect-based scaling as setwallpaper, but passes FLAG_LOCK so only
     * the lock screen changes; it returns early if getBitmap yields null.
     */
    public void setlockwallpaper(String path) {
        WallpaperManager wM = WallpaperManager.getInstance(getApplicationContext());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap bm = getBitmap(path);
        if (bm == null) {
            return;
        }

        int width = bm.getWidth();
        int height = bm.getHeight();
        double aspect = (width * 1.0) / (height * 1.0);
        double scrasp = 0.7;

        if (aspect >= scrasp) {
            bm = Bitmap.createScaledBitmap(bm, width, dm.heightPixels, true);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A null crop hint uses the whole bitmap, and true allows the wallpaper to be
                    // backed up. Below API 24 this call is skipped, so no wallpaper is set.
                    wM.setBitmap(bm, null, true, WallpaperManager.FLAG_LOCK);

                }

                Toast.makeText(getApplicationContext(), R.string.wallset, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bm = Bitmap.createScaledBitmap(bm, dm.widthPixels, dm.heightPixels, true);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    wM.setBitmap(bm, null, true, WallpaperManager.FLAG_LOCK);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns dir/name only when its canonical path stays under dir plus a separator. For example,
     * id "/../x" gives img_/../x.jpg, which resolves to DCIM/deep/x.jpg and passes, while
     * "/../../x" resolves to DCIM/x.jpg and throws IOException.
     */
    private static File fileInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

/**
 * Checks the storage permission, then decodes path as an ARGB_8888 bitmap, returning null if
 * opening or decoding throws. Opening app settings or requesting the permission does not block, so
 * the decode runs on this call either way.
 */
public Bitmap getBitmap(String path) {
    if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale
                (this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions
                    (this, new String[]
                                    {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
        }
    }
    try {
        File f = new File(path);
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        FileInputStream in = new FileInputStream(f);
        Bitmap bm = BitmapFactory.decodeStream(in, null, bo);
        in.close();
        return bm;
    } catch (Exception e) {
        e.printStackTrace();
    }
    return null;
}

    /**
     * Downloads the image and applies it to the lock screen only, through setlockwallpaper; its
     * button is hidden below API 24.
     */
    public class LockWallpaperTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            InputStream input = null;
            OutputStream output = null;
            URLConnection connection = null;
            try {
                URL url1 = new URL(urls[0]);
                connection = (URLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url1));
                String fileName= "img_" + urls[1] + ".jpg";


                File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep");
                myDir.mkdirs();


                output = new FileOutputStream(fileInDir(myDir, fileName));

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    int progress = (int) ((total * 100) / lenghtOfFile);
                    publishProgress(progress);
                    output.write(data, 0, count);
                }
                MediaScannerConnection.scanFile(set_pop.this
                        , new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep/" + fileName}, null, null);

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                // No id tells onPostExecute that there is no whole file to use or record.
                return null;
            }

            return (urls[1]);
        }


        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setProgress(values[0]);
        }

        protected void onPostExecute(String id) {

            super.onPostExecute(id);
            if (id == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }


                            String mypic= "img_" + id + ".jpg";
                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep/" + mypic;
                             // setlockwallpaper sets the lock screen only when the system is at
                             // API 24 or above.
                             setlockwallpaper(path);
            Toast.makeText(getApplicationContext(), path, Toast.LENGTH_LONG).show();
            if (!mydb.hasRow(id)) {
                mydb.insertdata(id, path);
            }
progressBar.setVisibility(View.GONE);
        }


    }
 }
