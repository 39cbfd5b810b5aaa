/*
 * Exercises SmdtManager against an SmdtService registered as the "smdt" binder service. The tests
 * cover status-bar broadcasts, values passed through from the board service, serial ports opened
 * on temporary files, brightness, screenshots in the display's orientation, date checks, the
 * volume range, and create returning null when the service is unavailable. Each test registers a
 * new SmdtService before creating the manager.
 */
package com.quarirex.sonitrol.keypadcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.smdt.ISmdtManager;
import android.app.smdt.SmdtManager;
import android.app.smdt.SmdtService;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SmdtManagerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SmdtService board = new SmdtService();
    private SmdtManager smdt;

    @Before
    public void bootBoard()
    {
        // The service must be registered before create; createGivesNullWithoutSmdtService shows
        // that create yields null without it.
        ShadowServiceManager.addBinderService("smdt", ISmdtManager.class, board);
        smdt = SmdtManager.create(app);
    }

    @Test
    public void managerDrivesStatusBarAndBoardService() throws IOException
    {
        assertNotNull(smdt);
        // Hiding the status bar returns 0 and showing it returns 1, and each call sends one smdt
        // broadcast.
        assertEquals(0, smdt.smdtSetStatusBar(app, false));
        assertEquals(1, Host.broadcasts("com.smdt.action.hideSystemUI"));
        assertEquals(1, smdt.smdtSetStatusBar(app, true));
        assertEquals(1, Host.broadcasts("com.smdt.action.displaySystemUI"));

        // The manager passes through the board service's running memory.
        assertEquals(board.getRunningMemory(), smdt.getRunningMemory());
        // Opening an existing file as a serial port succeeds; a path under a directory that
        // doesn't exist throws IOException.
        assertNotNull(smdt.smdtOpenSerialPort(folder.newFile("ttyS1").getPath(), 115200));
        assertThrows(IOException.class, () -> smdt.smdtOpenSerialPort(folder.getRoot() + "/missing/ttyS9", 115200));

        smdt.setBrightness(app.getContentResolver(), 120);
        assertEquals(120, smdt.getScreenBrightness(app));
    }

    @Test
    public void screenShotIsInTheDisplaysOrientation()
    {
        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // After a 90 degree rotation, the screenshot's width and height must follow the real
        // metrics of the rotated display.
        shadowOf(display).setRotation(Surface.ROTATION_90);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        Bitmap shot = smdt.smdtScreenShot(app);
        assertEquals(metrics.widthPixels, shot.getWidth());
        assertEquals(metrics.heightPixels, shot.getHeight());
    }

    @Test
    public void createGivesNullWithoutSmdtService()
    {
        // The finally block restores availability even if the assertion fails.
        ShadowServiceManager.setServiceAvailability("smdt", false);
        try
        {
            assertNull(SmdtManager.create(app));
        }
        finally
        {
            ShadowServiceManager.setServiceAvailability("smdt", true);
        }
    }

    @Test
    public void setTimeRefusesThirtiethOfFebruary()
    {
        // Month 2 is February, as the test name shows, so the 30th is refused with -1, while 30
        // March returns 1.
        assertEquals(-1, smdt.setTime(app, 2021, 2, 30, 12, 0));
        assertEquals(1, smdt.setTime(app, 2021, 3, 30, 12, 0));
    }

    @Test
    public void volumeOutOfRangeIsRefused()
    {
        // 15 is accepted, and 16 and -1 are refused. The refused values leave the volume at 15.
        assertTrue(smdt.smdtSetVolume(app, 15));
        assertFalse(smdt.smdtSetVolume(app, 16));
        assertFalse(smdt.smdtSetVolume(app, -1));
        assertEquals(15, smdt.smdtGetVolume(app));
    }
}
