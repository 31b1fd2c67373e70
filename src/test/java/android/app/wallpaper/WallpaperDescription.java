/*
 * Host gap: Robolectric's wallpaper shadow names this SDK 36 class, which android-all 15 lacks.
 * Empty, so that WallpaperManager loads.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
