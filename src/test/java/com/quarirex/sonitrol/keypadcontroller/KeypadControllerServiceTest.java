/*
 * Drives KeypadControllerService through Host's simulated Android. Each test gets a new Host whose
 * keypad-launch callback counts launches, starts the app from the home intent, then moves
 * simulated time with host.run and checks broadcasts, log lines, splash starts and the launch
 * count. Control messages are app broadcasts whose actions are string resources; ops changes carry
 * their type in an extra. Host.stop in the @After joins the service's thread, so that no service
 * outlives its test. A few tests read service fields by reflection, because the service exposes no
 * other view of them.
 */
package com.quarirex.sonitrol.keypadcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class KeypadControllerServiceTest
{
    /**
     * Counts the keypad app's launches. The method reference below increments it each time Host
     * dispatches the keypad's launch intent, and JUnit builds a new test instance per test, so
     * each count starts at zero.
     */
    private final AtomicInteger keypadLaunches = new AtomicInteger();
    private Host host;

    @Before
    public void startApp()
    {
        host = new Host(keypadLaunches::incrementAndGet);
        // Sound effects start at 0, so that startCommandRestartsKeypadAppAndSendsHeartbeats can
        // see the service turn them to 1.
        Settings.System.putInt(host.app.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
        // At this point the first terminate broadcast has gone out, but the keypad app has not
        // been launched yet; the tests rely on that.
        host.launchHome();
    }

    @After
    public void stopApp() throws InterruptedException
    {
        host.stop();
    }

    private int sent(int action)
    {
        // Counts every broadcast of that action since the test began, so the numbers the tests
        // check are cumulative.
        return Host.broadcasts(host.app.getString(action));
    }

    private void send(int action)
    {
        host.app.sendBroadcast(new Intent(host.app.getString(action)));
    }

    private void changeOps(String opsType)
    {
        // The ops type goes in an extra keyed by another string resource. A value the service
        // doesn't know is only logged as a warning, as unknownOpsTypeIsLogged checks.
        host.app.sendBroadcast(new Intent(host.app.getString(R.string.ctl_msg_change_ops)).putExtra(host.app.getString(R.string.ctl_ops_type), opsType));
    }

    // Heartbeats as the keypad app sends them, every half second
    private void heartbeatsFor(long millis)
    {
        // Sends one heartbeat and then lets 500 ms pass, repeating while t < millis. For example,
        // 1000 gives two heartbeats and 1000 ms, and 15000 gives thirty.
        for (long t = 0; t < millis; t += 500)
        {
            send(R.string.ctl_msg_heartbeat);
            host.run(500);
        }
    }

    @Test
    public void startCommandRestartsKeypadAppAndSendsHeartbeats()
    {
        // Right after the home launch, one terminate has been sent and there are no launches; the
        // relaunch comes only once 100 ms of simulated time have passed.
        assertEquals(1, sent(R.string.terminate_keypad_app));
        assertEquals(0, keypadLaunches.get());
        host.run(100);
        assertEquals(1, keypadLaunches.get());
        assertEquals(1, Settings.System.getInt(host.app.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0));
        // After 2600 ms in total one app heartbeat has been sent, and after 5100 ms two.
        host.run(2500);
        assertEquals(1, sent(R.string.app_msg_heartbeat));
        host.run(2500);
        assertEquals(2, sent(R.string.app_msg_heartbeat));

        // The keypad app covers the splash; a later start command shows it again and relaunches the keypad app
        int splashStarts = host.splashStarts;
        host.app.startService(new Intent(host.app, KeypadControllerService.class));
        // run(0) still makes one pass, because its loop is a do-while: it idles zero time, which
        // runs the tasks already due, and dispatches the queued start command and the splash
        // start.
        host.run(0);
        assertEquals(splashStarts + 1, host.splashStarts);
        host.run(200);
        assertEquals(2, keypadLaunches.get());
    }

    @Test
    public void keypadAppIsLaunchedAgainWhenHeartbeatsStop()
    {
        host.run(100);
        // The first heartbeat allows the startup period, later ones only a second
        heartbeatsFor(15000);
        assertFalse(Host.logged("Keypad is not running!"));
        int splashStarts = host.splashStarts;
        host.run(1200);
        assertTrue(Host.logged("Keypad is not running!"));
        assertEquals(splashStarts + 1, host.splashStarts);
        assertEquals(2, keypadLaunches.get());
    }

    // The service's main loop restarts supervision on its own thread when no timer runs
    private static void awaitSupervision()
    {
        // The static Timeout field is read by reflection, and Host.await polls is_running for up
        // to five seconds of real time.
        Timeout supervision = ReflectionHelpers.getStaticField(KeypadControllerService.class, "_keypadSupervision");
        Host.await(supervision::is_running);
    }

    @Test
    public void keypadAppIsNotLaunchedWhileScreenIsOff()
    {
        host.run(100);
        heartbeatsFor(1000);
        PowerManager pm = (PowerManager) host.app.getSystemService(Context.POWER_SERVICE);
        // The PowerManager now reports a non-interactive screen, which the service logs as "Screen
        // is off".
        shadowOf(pm).setIsInteractive(false);
        host.run(1100);
        assertTrue(Host.logged("Screen is off"));
        awaitSupervision();
        shadowOf(pm).setIsInteractive(true);
        host.run(1100);
        assertTrue(Host.logged("Screen was off"));
        ShadowLog.clear();
        // The service's thread gets real time to look at the timers, as on a terminal
        Host.sleep(600);
        host.run(9000);
        assertFalse(Host.logged("There are no timers running!"));
        assertFalse(Host.logged("Keypad is not running!"));
        assertEquals(1, keypadLaunches.get());
        host.run(1200);
        assertTrue(Host.logged("Keypad is not running!"));
        assertEquals(2, keypadLaunches.get());
    }

    @Test
    public void appRestartStopsAndRelaunchesKeypadApp()
    {
        host.run(200);
        int splashStarts = host.splashStarts;
        // An app restart sends a second terminate and shows the splash in the same pass; the
        // relaunch follows within 200 ms.
        changeOps(host.app.getString(R.string.ctl_ops_type_app_restart));
        host.run(0);
        assertEquals(2, sent(R.string.terminate_keypad_app));
        assertEquals(splashStarts + 1, host.splashStarts);
        host.run(200);
        assertEquals(2, keypadLaunches.get());
    }

    @Test
    public void disabledAutostartStopsSupervisionForFiveMinutes()
    {
        host.run(200);
        changeOps(host.app.getString(R.string.ctl_ops_type_disable_app_autostart));
        // Disabling autostart shows the status bar again; the test checks this through the smdt
        // displaySystemUI broadcast.
        host.run(0);
        assertEquals(1, Host.broadcasts("com.smdt.action.displaySystemUI"));
        // As the admin panel turns kiosk mode off with it
        host.splash.get().set_kioskModeDisable(true, host.splash.get());
        // For 200 ms short of five minutes there is neither a relaunch nor a terminate. The last
        // 200 ms turn kiosk mode back on and send the second terminate, and the relaunch comes
        // within 1200 ms more.
        host.run(5 * 60 * 1000 - 200);
        assertEquals(1, keypadLaunches.get());
        assertEquals(1, sent(R.string.terminate_keypad_app));
        assertTrue(KioskActivity.is_kioskModeDisabled());
        host.run(200);
        assertFalse(KioskActivity.is_kioskModeDisabled());
        assertEquals(2, sent(R.string.terminate_keypad_app));
        host.run(1200);
        assertEquals(2, keypadLaunches.get());
    }

    @Test
    public void enabledAutostartResumesSupervision()
    {
        host.run(200);
        changeOps(host.app.getString(R.string.ctl_ops_type_disable_app_autostart));
        host.splash.get().set_kioskModeDisable(true, host.splash.get());
        // A whole minute with autostart off leaves the launch count at 1. The enable message then
        // turns kiosk mode on at once, and the relaunch follows within 1200 ms.
        host.run(60000);
        assertEquals(1, keypadLaunches.get());
        changeOps(host.app.getString(R.string.ctl_ops_type_enable_app_autostart));
        host.run(0);
        assertFalse(KioskActivity.is_kioskModeDisabled());
        host.run(1200);
        assertEquals(2, keypadLaunches.get());
    }

    @Test
    public void stopControllerEndsTheServiceLoop()
    {
        changeOps(host.app.getString(R.string.ctl_ops_type_stop_controller));
        host.run(0);
        // The service logs on its own thread, so the test waits for the line in real time before
        // asserting it.
        Host.await(() -> Host.logged("Service stopping (1)"));
        assertTrue(Host.logged("Service stopping (1)"));
    }

    @Test
    public void disableControllerAutostartClearsPreferredHome()
    {
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();
        // Not from a sender that lacks the control messages' permission
        PackageInfo self = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName());
        String[] permissions = self.requestedPermissions;
        // Emptying the app's requested permissions in the package manager's own PackageInfo makes
        // its broadcast lack the control permission. The persistent preferred home must then stay
        // (count 1). Once the array is restored, the same message clears it (count 0).
        self.requestedPermissions = new String[0];
        changeOps(host.app.getString(R.string.ctl_ops_type_disable_ctlr_autostart));
        host.run(0);
        assertEquals(1, shadowOf(host.app.getPackageManager()).getPersistentPreferredActivities(filters, activities, host.app.getPackageName()));
        self.requestedPermissions = permissions;
        changeOps(host.app.getString(R.string.ctl_ops_type_disable_ctlr_autostart));
        host.run(0);
        assertEquals(0, shadowOf(host.app.getPackageManager()).getPersistentPreferredActivities(filters, activities, host.app.getPackageName()));
    }

    @Test
    public void serviceStartedAgainAfterItWasDestroyedRunsItsSetupAgain() throws InterruptedException
    {
        host.stop();
        // host.stop destroys the service and joins its thread. Clearing the field makes
        // Host.dispatch build, create and bind a new service for the next start, which then sends
        // the second terminate and, by 2600 ms, a heartbeat.
        host.service = null;
        host.app.startService(new Intent(host.app, KeypadControllerService.class));
        host.run(2600);
        assertEquals(2, sent(R.string.terminate_keypad_app));
        assertEquals(1, sent(R.string.app_msg_heartbeat));
    }

    @Test
    public void unknownOpsTypeIsLogged()
    {
        changeOps("bogus");
        host.run(0);
        // Both the WARN level and the exact message text, quotes included, must match.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == android.util.Log.WARN && log.msg.equals("Received unknown ops request: 'bogus'")));
    }

    @Test
    public void infoRequestIsAnsweredWithVersion()
    {
        send(R.string.ctl_msg_info_request);
        host.run(0);
        Intent reply = host.android.getBroadcastIntents().stream()
                .filter(i -> host.app.getString(R.string.action_sending_version_info).equals(i.getAction())).findFirst().get();
        // The reply's version extra must equal these four bytes exactly.
        assertArrayEquals(new byte[] {0x20, 0x41, 0x30, 0x34}, reply.getByteArrayExtra(host.app.getString(R.string.extra_version_info)));
    }
}
