package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class; on SDK 35 it is
 * missing, and WallpaperManager could not load. An empty class on the test class path fills in.
 */
public final class WallpaperDescription {
}
