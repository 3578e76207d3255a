/*
 * Lists saved wallpaper rows in a three-column grid and lets the user pick an interval in minutes
 * and a target screen before turning automatic changes on or off. onCreate reads every row of the
 * db store, tags each with whether its ID is also in the dbs store, reverses the list and hands it
 * to the adapter. The spinner listeners keep time and typ current, and the switch listener copies
 * both into the intent that starts mascw, or stops that service when switched off.
 */
package com.lorsalor.deepwallpapers;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsalor.deepwallpapers.adapter.auto_wall_adapter;

import java.util.ArrayList;
import java.util.Collections;

public class auto extends AppCompatActivity {
    RecyclerView recyclerView;
    auto_wall_adapter adapter;
    ProgressBar progressBar;
    ArrayList<String[]> wallpaperList;
    db mydb;
    dbs mydbs;
    Spinner spinner,spinner2;
    Switch swt;
     /**
      * These defaults match index 0 of each spinner list, so they are valid values even if the
      * switch is turned on before either listener fires.
      */
     String time="1";
     String typ="Home screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto);
        progressBar= findViewById(R.id.progressbar);
        wallpaperList= new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerview);
        // An adapter is attached at once over the still-empty list; it is replaced below only when
        // the table has rows.
        adapter= new auto_wall_adapter(this,wallpaperList);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);




        //For faster loading, speed up recyclerview scrolling.
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        progressBar.setVisibility(View.VISIBLE);

      swt = findViewById(R.id.switch1);
        //creating instances
        mydb =new db(this);
        mydbs =new dbs(this);
        //Database cursor over all saved wallpapers
        Cursor result = mydb.getAlldata();


        //list of durations in minutes
        String[] items = new String[]{"1", "2", "5", "10", "15", "20","30"};
        //make an arraylist from it
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //the spinner from xml
        spinner = findViewById(R.id.spinner);
        //setting the arraylist into spinner
        spinner.setAdapter(spinnerArrayAdapter);
        //setting the first item as default
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                //i == index of the selected item
                if(i!=-1){
                    // The interval is kept as text; mascw parses it and multiplies by 60000, so
                    // "10" becomes a 600000 ms wait.
                    time = parent.getItemAtPosition(i).toString();}

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //list of screens the wallpaper can be set on
        String[] items2 = new String[]{"Home screen","Lock screen","Home & Lock screen",};
        //make an arraylist from it
        final ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items2);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //the spinner from xml
        spinner2 = findViewById(R.id.spinner2);
        //setting the arraylist into spinner
        spinner2.setAdapter(spinnerArrayAdapter2);
        //setting the first item as default
        spinner2.setSelection(0);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                //i == index of the selected item
                if(i!=-1){
                    // The label must match one of the three strings mascw compares against,
                    // because the service picks home, lock or both screens by exact string
                    // equality.
                    typ = parent.getItemAtPosition(i).toString();}

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });






        // With an empty table only the toast appears and the progress bar is hidden.
        if (result.getCount() == 0) {
            Toast.makeText(this, "List is empty", Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
        } else {
            while (result.moveToNext()) {
                // Slot 0 holds the ID column and slot 1 the URI column, in table order under
                // select *; slot 2 is "0" when the dbs store already has this ID and "1"
                // otherwise.
                String[] row = new String[3];
                row[0] = result.getString(0);
                row[1] = result.getString(1);

                if (mydbs.hasRow(row[0])) {
                    row[2] = "0";
                }
                else{row[2]="1";}

                wallpaperList.add(row);
            }
            // This flips the order the cursor returned rows in, so rows read last appear first in
            // the grid.
            Collections.reverse(wallpaperList);
            adapter = new auto_wall_adapter(this, wallpaperList);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // A Handler made here posts to the main thread's looper, so the second refresh 2000 ms
            // later runs on the UI thread against the same adapter.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 2000);
            progressBar.setVisibility(View.GONE);


        }
        result.close();


        swt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {

                // Time and type are read only when the switch turns on; changing a spinner while
                // it is on does not reach the running service until the switch is toggled off and
                // on again.
                if(ischecked){

                    Intent serviceIntent = new Intent(getApplicationContext(),mascw.class);
                     serviceIntent.putExtra("Time",time);
                     serviceIntent.putExtra("Type",typ);
                     startService(serviceIntent);

                }

                else  stopService(new Intent(getApplicationContext(),mascw.class));


            }
        });




    }










    }
