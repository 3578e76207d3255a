/*
 * Shows a popup with three quality choices and opens set_pop for the chosen one. onCreate reads
 * three image URLs and an id from its launching intent. Each button starts set_pop with one of
 * those URLs as the "rurl" extra and the same id, and set_pop then downloads and applies that
 * image.
 */
package com.lorsalor.deepwallpapers.poopup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorsalor.deepwallpapers.R;
import com.lorsalor.deepwallpapers.db;

public class setpopup extends Activity {
    db mydb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popuosetwall);
        final DisplayMetrics dm = new DisplayMetrics();
        TextView  btnlow = findViewById(R.id.setlow);
        TextView btnmed = findViewById(R.id.setmed);
        TextView btnhigh = findViewById(R.id.sethigh);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Uses 98% of the screen width by 60% of its height, the same size set_pop gives itself,
        // so the next popup opens at the same size.
        getWindow().setLayout((int) (width * 0.98), (int) (height * 0.6));
        Intent intent = getIntent();
        final String curl = intent.getStringExtra("curl");
        final String c2url = intent.getStringExtra("c2url");
        final String url = intent.getStringExtra("url");
        final String id = intent.getStringExtra("id");
        btnlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The low button passes curl, the medium one c2url and the high one url. A missing
                // extra arrives as null in set_pop, whose download task then returns null.
                Intent intent = new Intent(getApplicationContext(), set_pop.class);
                intent.putExtra("rurl", curl);
                intent.putExtra("id", id);
                startActivity(intent);


            }
        });

        btnmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), set_pop.class);
                intent.putExtra("rurl", c2url);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        btnhigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), set_pop.class);
                intent.putExtra("rurl", url);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });


    }
}
