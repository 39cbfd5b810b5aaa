/*
 * Stand-in for an SDK 36 class that SDK 35 lacks. Robolectric 4.18.1's ShadowWallpaperManager
 * declares methods with it, so without it WallpaperManager cannot even load on SDK 35, and
 * MainActivity's wallpaper setup fails. Nothing here calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription
{
}
