package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Patches the test host, not the app: Robolectric 4.18.1's WallpaperManager shadow names this API 36
 * class, which android-all 15 lacks, so WallpaperManager could not load without it.
 */
public class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return null;
    }
}
