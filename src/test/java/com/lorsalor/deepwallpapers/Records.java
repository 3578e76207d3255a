package com.lorsalor.deepwallpapers;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorsalor.deepwallpapers.adapter.Cells;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test data written through the database stand-in, images on disk, and the ids a grid holds. */
public class Records {
    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Writes child values of path, given as name, value, name, value... */
    public static void put(String path, String... values) {
        for (int i = 0; i < values.length; i += 2) ref(path).child(values[i]).setValue(values[i + 1]);
    }

    /** A wallpaper record whose three URLs are url with the suffixes ?low, ?med and none. */
    public static void wallpaper(String path, String title, String category, String url) {
        put(path, "title", title, "category", category, "p_color", "#336699", "curl", url + "?low", "c2url", url + "?med", "url", url);
    }

    /** The node at path as a listener receives it. */
    public static DataSnapshot read(String path) {
        DataSnapshot[] node = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                node[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return node[0];
    }

    public static void clear() {
        for (String node : new String[]{"recent", "images", "categories", "users"}) ref(node).setValue(null);
        System.clearProperty("deepwallpapers.uid");
    }

    /** A PNG of one colour, 8 x 8 pixels. */
    public static File image(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The wallpaper ids in a grid's list, in order. */
    public static List<Object> ids(RecyclerView grid) throws ReflectiveOperationException {
        return field(grid, "id");
    }

    /** One field of each wallpaper in a grid's list, in order. */
    public static List<Object> field(RecyclerView grid, String name) throws ReflectiveOperationException {
        List<Object> values = new ArrayList<>();
        for (Object item : Cells.items(grid)) {
            Field field = item.getClass().getField(name);
            values.add(field.get(item));
        }
        return values;
    }

    /** The grid of the tab of this class in the launcher activity. */
    public static RecyclerView grid(FragmentActivity activity, Class<?> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView().findViewById(R.id.recyclerview);
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
