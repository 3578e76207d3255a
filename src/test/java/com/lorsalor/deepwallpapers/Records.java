package com.lorsalor.deepwallpapers;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorsalor.deepwallpapers.adapter.Cells;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
    public static List<String> ids(RecyclerView grid) throws ReflectiveOperationException {
        List<String> ids = new ArrayList<>();
        for (Object item : Cells.items(grid)) {
            Field id = item.getClass().getField("id");
            ids.add((String) id.get(item));
        }
        return ids;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
