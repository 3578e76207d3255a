/*
 * Drives the upload screen under Robolectric. Categories are read from the database into a
 * spinner, an image is chosen through a faked picker result, and pressing upload writes a record
 * under recent and under images/<category>. Each record holds the title, a derived description,
 * the dominant colour and the stored image's url. Tests cover the full path and its effect on the
 * Recently added tab, refusal with no category or no image, an unreadable file, a transparent
 * image, and the dominant-colour rule itself. DecodingMedia replaces
 * MediaStore.Images.Media.getBitmap so the picked file's real pixels reach the colour code.
 */
package com.lorsalor.deepwallpapers;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;
import com.lorsalor.deepwallpapers.fragment.recently_added;
import com.lorsalor.deepwallpapers.fragment.upload_fragmment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import fr.ganfra.materialspinner.MaterialSpinner;

import static com.lorsalor.deepwallpapers.Records.await;
import static com.lorsalor.deepwallpapers.Records.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = UploadTest.DecodingMedia.class)
public class UploadTest {
    /** Patches the test host: Robolectric's own MediaStore shadow answers a blank bitmap for any image. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Decodes the actual bytes behind the uri; a missing file makes openInputStream throw,
            // which the unreadable-image test relies on.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clear() {
        Records.clear();
    }

    @Test
    public void uploadStoresTheImageAndWritesItsRecord() throws Exception {
        // Inserted nature first, but the spinner is expected to list them as city, then nature.
        Records.put("categories", "nature", "1", "city", "1");
        // Push keys are time-ordered, so the key the upload makes later sorts after this one.
        String older = Records.ref("recent").push().getKey();
        Records.wallpaper("recent/" + older, "Old", "nature", "file:///old.png");
        // 0xFF336699 is opaque, and its hex form is the "#336699" p_color asserted below.
        File picked = Records.image(new File(app.getFilesDir(), "pick.png"), 0xFF336699);

        upload_fragmment screen = Robolectric.setupActivity(upload_fragmment.class);
        idle();
        MaterialSpinner spinner = screen.findViewById(R.id.category_list);
        assertEquals(Arrays.asList("city", "nature"), Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1)));
        assertEquals(2, spinner.getCount());
        spinner.setSelection(0);
        pick(screen, picked);
        assertNotNull(((ImageView) screen.findViewById(R.id.imagecover)).getDrawable());
        ((EditText) screen.findViewById(R.id.Title)).setText("Skyline");
        screen.findViewById(R.id.upload).performClick();
        // Waits until recent holds the old record plus the new one.
        await(() -> count(Records.read("recent")) == 2);

        DataSnapshot recent = null;
        // Keeps the last child, the newest push key, which is the upload's record.
        for (DataSnapshot record : Records.read("recent").getChildren()) recent = record;
        DataSnapshot image = Records.read("images/city/" + recent.getKey());
        for (DataSnapshot record : new DataSnapshot[]{recent, image}) {
            assertEquals("Skyline", record.child("title").getValue(String.class));
            assertEquals("#336699", record.child("p_color").getValue(String.class));
            // The description is the title, then " the best ", the category and " wallpaper".
            assertEquals("Skyline the best city wallpaper", record.child("desc").getValue(String.class));
            try (InputStream in = new URL(record.child("url").getValue(String.class)).openStream()) {
                // The url must open a stored copy that is byte-for-byte the picked file.
                assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
            }
        }
        assertEquals("city", recent.child("category").getValue(String.class));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // Recently added must list the upload before the older record.
        assertEquals(Arrays.asList(recent.getKey(), older), Records.ids(Records.grid(main, recently_added.class)));
    }

    @Test
    public void uploadWithNoCategoryOrNoImageWritesNothing() throws Exception {
        upload_fragmment screen = Robolectric.setupActivity(upload_fragmment.class);
        idle();
        // First pass: an image is picked but no categories exist, so none can be chosen.
        pick(screen, Records.image(new File(app.getFilesDir(), "pick.png"), Color.RED));
        screen.findViewById(R.id.upload).performClick();
        idle();

        // Second pass: a category exists but no image is picked.
        Records.put("categories", "city", "1");
        screen = Robolectric.setupActivity(upload_fragmment.class);
        idle();
        ((EditText) screen.findViewById(R.id.Title)).setText("Skyline");
        screen.findViewById(R.id.upload).performClick();
        idle();
        // Neither pass may write anything to recent or images.
        assertFalse(Records.read("recent").getChildren().iterator().hasNext());
        assertFalse(Records.read("images").getChildren().iterator().hasNext());
    }

    @Test
    public void anImageThatCannotBeReadIsReportedAndNothingWritten() throws Exception {
        Records.put("categories", "city", "1");
        File picked = Records.image(new File(app.getFilesDir(), "gone.png"), Color.RED);
        upload_fragmment screen = Robolectric.setupActivity(upload_fragmment.class);
        idle();
        pick(screen, picked);
        // The file is deleted after it is picked, so reading it fails at upload time.
        picked.delete();
        screen.findViewById(R.id.upload).performClick();
        idle();
        // The failure is reported by a toast that begins with "failed".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("failed"));
        assertFalse(Records.read("recent").getChildren().iterator().hasNext());
    }

    @Test
    public void aClearImageTakesBlackAsItsColour() throws Exception {
        Records.put("categories", "city", "1");
        upload_fragmment screen = Robolectric.setupActivity(upload_fragmment.class);
        idle();
        // Every pixel is fully transparent, yet the stored colour must come out as #000000.
        pick(screen, Records.image(new File(app.getFilesDir(), "clear.png"), Color.TRANSPARENT));
        screen.findViewById(R.id.upload).performClick();
        await(() -> count(Records.read("recent")) == 1);
        assertEquals("#000000", Records.read("recent").getChildren().iterator().next().child("p_color").getValue(String.class));
    }

    /** Chooses file as the image, as the picker would answer. */
    private static void pick(upload_fragmment screen, File file) {
        screen.findViewById(R.id.chose).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // Answers the pending picker request with RESULT_OK and the file's uri, which is what
        // onActivityResult receives.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void dominantColourIsTheMostFrequent() {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // For i from 0 to 4, (i % 3, i / 3) gives (0,0), (1,0), (2,0), (0,1), (1,1), so 5 of the 9
        // pixels are blue and 4 stay red.
        for (int i = 0; i < 5; i++) bitmap.setPixel(i % 3, i / 3, Color.BLUE);
        assertEquals(Color.BLUE, upload_fragmment.getDominantColor(bitmap));
    }

    private static int count(DataSnapshot node) {
        int count = 0;
        for (DataSnapshot ignored : node.getChildren()) count++;
        return count;
    }
}
