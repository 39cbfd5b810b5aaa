/*
 * Checks what MainActivity does when Android starts it as the home screen. It becomes the
 * persistent preferred home activity, sets a wallpaper scaled from the logo, allows lock task for
 * this app and the keypad package, and starts the service. Each later resume hides the status bar
 * and starts the splash. A second test takes device ownership and then admin status away and
 * checks the logged failures.
 */
package com.quarirex.sonitrol.keypadcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private static final String HIDE_STATUS_BAR = "com.smdt.action.hideSystemUI";
    private Host host;

    @Before
    public void provision()
    {
        // The keypad launch does nothing here; these tests don't count launches.
        host = new Host(() -> { });
    }

    @After
    public void stopApp() throws InterruptedException
    {
        host.stop();
    }

    @Test
    public void homeStartSetsUpKioskAndStartsService()
    {
        host.launchHome();

        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();
        shadowOf(host.app.getPackageManager()).getPersistentPreferredActivities(filters, activities, host.app.getPackageName());
        // The app's single persistent preferred activity must be MainActivity, with a HOME filter.
        assertEquals(new ComponentName(host.app, MainActivity.class), activities.get(0));
        assertTrue(filters.get(0).hasCategory(Intent.CATEGORY_HOME));

        DisplayMetrics metrics = new DisplayMetrics();
        host.main.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Bitmap logo = BitmapFactory.decodeResource(host.app.getResources(), R.drawable.logo_rev_rgb_1024_600);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(host.app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(metrics.heightPixels, wallpaper.getHeight());
        // The wallpaper is as high as the display and keeps the logo's aspect ratio, multiplying
        // before the integer division. For example, a display 480 high and a 1000x500 logo give
        // 960.
        assertEquals(metrics.heightPixels * logo.getWidth() / logo.getHeight(), wallpaper.getWidth());

        // assertArrayEquals compares element by element, so this app's package must come before
        // the keypad package.
        assertArrayEquals(new String[] {host.app.getPackageName(), host.keypadPkg}, host.dpm.getLockTaskPackages(host.admin));
        assertNotNull(host.service);

        // Each resume enforces the kiosk screen and starts the splash
        int splashStarts = host.splashStarts;
        int hides = Host.broadcasts(HIDE_STATUS_BAR);
        // restart().resume() runs onRestart, onStart and onResume. The splash start it queues only
        // runs once dispatch is called.
        host.main.restart().resume();
        assertEquals(hides + 1, Host.broadcasts(HIDE_STATUS_BAR));
        host.dispatch();
        assertEquals(splashStarts + 1, host.splashStarts);
    }

    @Test
    public void policyFailuresAreLogged()
    {
        // Without a device owner, the policy calls in onCreate throw a SecurityException, which is
        // logged together with "Not device owner!".
        shadowOf(host.dpm).setDeviceOwner(null);
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(Host.logged("Unable to set AutoStart of Keypad Controller. java.lang.SecurityException"));
        assertTrue(Host.logged("Not device owner!"));

        // Logs build up across both creates, so after the admin is removed only the new message is
        // checked.
        host.dpm.removeActiveAdmin(host.admin);
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(Host.logged("Not a device admin!"));
    }
}
