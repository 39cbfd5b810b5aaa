/*
 * Stand-in for the board's android.view.SurfaceControl.screenshot(int, int), which SDK 35 no
 * longer has. This machine has no screen to read, so the shot is a blank bitmap of that size.
 */
package android.app.smdt;

import android.graphics.Bitmap;

class SurfaceControl
{
    static Bitmap screenshot(int width, int height)
    {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
