/*
 * Shows a popup with three download choices and, when one is tapped, downloads that image URL into
 * DCIM/deep in a background AsyncTask while a progress bar fills. onCreate reads three URLs and an
 * id from the launching intent and wires each button to a new DownloadImageTask with a different
 * URL and the same id. The task's worker step writes the file through fileInDir and asks the media
 * scanner to index it. Its UI-thread step toasts the path and calls mydb.insertdata when
 * mydb.hasRow(id) is false. The progressBar field is shared by onCreate and every task callback.
 */
package com.lorsalor.deepwallpapers.poopup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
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

public class downloadpop extends Activity {
     db mydb;
    ProgressBar progressBar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow);
        DisplayMetrics dm = new DisplayMetrics();
        TextView  btnlow = findViewById(R.id.dwnlow);
        TextView btnmed = findViewById(R.id.dwnmed);
        TextView btnhigh = findViewById(R.id.dwnhigh);

        getWindowManager().getDefaultDisplay().getMetrics(dm);
         mydb=new db(downloadpop.this);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Sizes the popup to 98% of the screen width and 70% of its height; on a 1080 × 2340
        // display that is 1058 × 1638 px after the int casts truncate.
        getWindow().setLayout((int) (width * 0.98), (int) (height * 0.7));
        Intent intent = getIntent();
        final String curl = intent.getStringExtra("curl");
        final String c2url = intent.getStringExtra("c2url");
        final String url = intent.getStringExtra("url");
        // A missing extra comes back null; a null URL makes new URL throw inside the task, and the
        // task then returns null.
        final String id = intent.getStringExtra("id");
        progressBar = findViewById(R.id.progress_bar);

        btnlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is made per click because an AsyncTask instance can execute only
                // once; the URL goes in urls[0] and the id in urls[1].
                new DownloadImageTask().execute(curl, id);

            }
        });

        btnhigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DownloadImageTask().execute(url, id);
            }
        });

        btnmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DownloadImageTask().execute(c2url, id);
            }
        });

    }

    /**
     * Downloads urls[0] into DCIM/deep as img_<urls[1]>.jpg while reporting percent progress.
     * Returns the id so onPostExecute can rebuild the path and record it, or null if it failed.
     */
    public class DownloadImageTask extends AsyncTask<String, Integer, String> {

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
                // The content length is read from this instrumented connection, while the bytes
                // come from the separate stream that openStream opens on the same URL below.
                connection = (URLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url1));
                // The id alone names the file, so downloading another quality with the same id
                // overwrites img_<id>.jpg. A null id still yields img_null.jpg by string
                // concatenation, but the null urls[1] returned at the end makes onPostExecute take
                // the failure branch.
                String fileName= "img_" + urls[1] + ".jpg";


                File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep");
                // The result of mkdirs is not checked: it is false when the folder already exists,
                // and if the folder is really missing, FileOutputStream throws into the catch
                // below.
                myDir.mkdirs();

                output = new FileOutputStream(fileInDir(myDir, fileName));

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is a whole percentage of the reported length, computed in long so
                    // total*100 cannot overflow an int. With 204800 bytes, after 2048 bytes it is
                    // 2048*100/204800 = 1. A reported length of 0 makes this division throw
                    // ArithmeticException, which the catch turns into a null result.
                    int progress = (int) ((total * 100) / lenghtOfFile);
                    publishProgress(progress);
                    output.write(data, 0, count);
                }


                output.flush();
                output.close();
                input.close();
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep/" + fileName;

                // Indexing the finished file lets gallery apps list it without waiting for a later
                // media scan.
                MediaScannerConnection.scanFile(downloadpop.this, new String[]{path}, null, null);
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
         * Runs on the UI thread with the value doInBackground returned, rebuilding the same path
         * the file was written to.
         */
        protected void onPostExecute(String id) {

            super.onPostExecute(id);
            if (id == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            String mypic= "img_" + id + ".jpg";
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/deep/" + mypic;
                Toast.makeText(getApplicationContext(), path, Toast.LENGTH_LONG).show();
                           // insertdata is only called when hasRow(id) is false, so downloading
                           // the same id again, at any quality, adds nothing through this call.
                           if(!mydb.hasRow(id)) {
                               mydb.insertdata(id,path);
                           }
                progressBar.setVisibility(View.GONE);


            }



    }


    /**
     * Resolves name inside dir and throws IOException if its canonical path escapes it. For
     * example, id "/../../a" gives img_/../../a.jpg, which resolves to DCIM/a.jpg, outside
     * DCIM/deep/, so doInBackground's catch returns null. The trailing separator on base keeps a
     * sibling such as DCIM/deepx from passing the startsWith test.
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
     * Checks the storage permission, then decodes the file at path as an ARGB_8888 bitmap (4 bytes
     * per pixel), returning null if opening or decoding throws. Both permission branches only
     * start another screen or an asynchronous request, so the decode below still runs on this same
     * call.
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

}
