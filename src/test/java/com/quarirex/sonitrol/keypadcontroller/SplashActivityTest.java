/*
 * Tests SplashActivity inside Host. After the home launch and one run(0), the splash exists and
 * its instance is kept for the test. The tests cover telling the service whether the splash is
 * visible, the kiosk screen enforcement, the secret touch sequence that shows the admin panel, the
 * panel's switch and options, and kiosk mode timing out. Time moves through the main looper
 * directly rather than host.run, so activities the app starts are never dispatched and the splash
 * stays in front.
 */
package com.quarirex.sonitrol.keypadcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    private static final String HIDE_STATUS_BAR = "com.smdt.action.hideSystemUI";
    private Host host;
    private SplashActivity splash;

    @Before
    public void startApp()
    {
        host = new Host(() -> { });
        host.launchHome();
        // run(0) dispatches the splash start that MainActivity queued.
        host.run(0);
        splash = host.splash.get();
    }

    @After
    public void stopApp() throws InterruptedException
    {
        host.stop();
    }

    private void touch(int index)
    {
        // Finds the secret button whose tag is the resource prefix followed by the index, and
        // clicks it.
        splash.getWindow().getDecorView().findViewWithTag(splash.getString(R.string.tag_pre_secret) + index).performClick();
    }

    private void enterSecretSequence()
    {
        touch(0);
        touch(1);
        touch(2);
        // The full sequence is 0, 1, 2 and then 3 five times.
        for (int i = 0; i < 5; i++)
        {
            touch(3);
        }
    }

    private boolean panelShown()
    {
        return shown(R.id.FrameLayout_FragHolder);
    }

    private boolean shown(int id)
    {
        return splash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touchScreen()
    {
        // A synthetic ACTION_DOWN at the origin is enough to count as a touch.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    // The ops type of the last control message
    private String lastOps()
    {
        // If no control message was sent, last stays null and getStringExtra throws, which fails
        // the test.
        Intent last = null;
        for (Intent intent : host.android.getBroadcastIntents())
        {
            if (intent.getAction().equals(splash.getString(R.string.ctl_msg_change_ops)))
            {
                last = intent;
            }
        }
        return last.getStringExtra(splash.getString(R.string.ctl_ops_type));
    }

    @Test
    public void splashKeepsServiceToldOfItsVisibility()
    {
        // The service's splashIsVisible field is read by reflection; pausing the splash clears it
        // and resuming sets it again.
        assertTrue((Boolean) ReflectionHelpers.getField(host.service.get(), "splashIsVisible"));
        host.splash.pause();
        assertFalse((Boolean) ReflectionHelpers.getField(host.service.get(), "splashIsVisible"));
        host.splash.resume();
        assertTrue((Boolean) ReflectionHelpers.getField(host.service.get(), "splashIsVisible"));
    }

    @Test
    public void splashEnforcesKioskScreenOnResumeFocusAndTouch()
    {
        int hides = Host.broadcasts(HIDE_STATUS_BAR);
        host.splash.pause().resume();
        splash.onWindowFocusChanged(true);
        touchScreen();
        // The resume, the focus gain and the touch each send one hide broadcast, so there are
        // three in all.
        assertEquals(hides + 3, Host.broadcasts(HIDE_STATUS_BAR));
        assertTrue((splash.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        // Not while kiosk mode is off
        splash.set_kioskModeDisable(true, splash);
        // With kiosk mode disabled, the same touch sends no hide broadcast.
        touchScreen();
        assertEquals(hides + 3, Host.broadcasts(HIDE_STATUS_BAR));
    }

    @Test
    public void secretSequenceShowsPanelUntilInactive()
    {
        touch(0);
        touch(1);
        touch(2);
        // Four 3s are not enough; the fifth completes the sequence and shows the panel.
        for (int i = 0; i < 4; i++)
        {
            touch(3);
        }
        assertFalse(panelShown());
        touch(3);
        assertTrue(panelShown());

        // The splash stays in front: nothing that the app starts is run
        idle(10000);
        touchScreen();
        idle(10000);
        assertTrue(panelShown());
        // The touch at 10 s restarts the inactivity time. The panel is still shown 10 s after the
        // touch and hidden 15.1 s after it.
        idle(5100);
        assertFalse(panelShown());

        // Also after the splash was paused and resumed
        enterSecretSequence();
        host.splash.pause().resume();
        // Pausing and resuming the splash does not keep the panel open: it is still hidden 15.1 s
        // later.
        idle(15100);
        assertFalse(panelShown());
    }

    @Test
    public void secretSequenceOutOfOrderResetsAndBadTagIsIgnored()
    {
        touch(0);
        touch(1);
        touch(3);
        // The 3 before the 2 breaks the sequence, so the 2 and the five 3s that follow don't
        // complete it.
        touch(2);
        for (int i = 0; i < 5; i++)
        {
            touch(3);
        }
        assertFalse(panelShown());

        View bad = new View(splash);
        bad.setTag(splash.getString(R.string.tag_pre_secret) + "x");
        touch(0);
        touch(1);
        // A tag with a non-numeric suffix, and a view without a tag, are both ignored without
        // resetting progress, so 0, 1, 2 and the 3s still complete the sequence.
        splash.SecretButtonHandler(bad);
        splash.SecretButtonHandler(new View(splash));
        touch(2);
        for (int i = 0; i < 5; i++)
        {
            touch(3);
        }
        assertTrue(panelShown());
    }

    @Test
    public void adminPanelTurnsKioskOffOpensSettingsAndExits()
    {
        enterSecretSequence();
        // The switch turns kiosk mode off, shows the status bar, sends disable_app_autostart and
        // shows the three options.
        splash.findViewById(R.id.switch_DisableKioskMode).performClick();
        assertTrue(KioskActivity.is_kioskModeDisabled());
        assertEquals(1, Host.broadcasts("com.smdt.action.displaySystemUI"));
        assertEquals(splash.getString(R.string.ctl_ops_type_disable_app_autostart), lastOps());
        assertTrue(shown(R.id.textView_DeviceSettings) && shown(R.id.textView_ReturnToNormalOps) && shown(R.id.textView_ExitFrag));

        splash.findViewById(R.id.textView_DeviceSettings).performClick();
        // peek leaves the intent queued; the Settings activity is never dispatched. 20 s later the
        // panel is still shown, longer than the 15 s that hid it in
        // secretSequenceShowsPanelUntilInactive.
        assertEquals(Settings.ACTION_SETTINGS, host.android.peekNextStartedActivity().getAction());
        idle(20000);
        assertTrue(panelShown());

        // Exit turns kiosk mode back on, sends enable_app_autostart and hides the panel.
        splash.findViewById(R.id.textView_ExitFrag).performClick();
        assertFalse(KioskActivity.is_kioskModeDisabled());
        assertEquals(splash.getString(R.string.ctl_ops_type_enable_app_autostart), lastOps());
        assertFalse(panelShown());
    }

    @Test
    public void adminSwitchOffTurnsKioskBackOn()
    {
        enterSecretSequence();
        Switch disable = splash.findViewById(R.id.switch_DisableKioskMode);
        disable.performClick();
        int hides = Host.broadcasts(HIDE_STATUS_BAR);
        // The second click turns kiosk mode back on with one hide broadcast and an enable message.
        // It hides the three options but leaves the panel shown.
        disable.performClick();
        assertFalse(KioskActivity.is_kioskModeDisabled());
        assertEquals(hides + 1, Host.broadcasts(HIDE_STATUS_BAR));
        assertEquals(splash.getString(R.string.ctl_ops_type_enable_app_autostart), lastOps());
        assertFalse(shown(R.id.textView_DeviceSettings) || shown(R.id.textView_ReturnToNormalOps) || shown(R.id.textView_ExitFrag));
        assertTrue(panelShown());
    }

    @Test
    public void panelCreatedWhileKioskIsOffShowsSwitchOn()
    {
        splash.set_kioskModeDisable(true, splash);
        // Kiosk mode is static state in KioskActivity, so a second splash built while it is off
        // shows the switch checked and the exit option visible.
        SplashActivity another = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(((Switch) another.findViewById(R.id.switch_DisableKioskMode)).isChecked());
        assertTrue(another.findViewById(R.id.textView_ExitFrag).getVisibility() == View.VISIBLE);

        DisableKioskModeFragment panel = DisableKioskModeFragment.newInstance("true");
        // commitNow adds the fragment at once, so its view exists for the check.
        splash.getSupportFragmentManager().beginTransaction().add(panel, null).commitNow();
        assertTrue(((Switch) panel.getView().findViewById(R.id.switch_DisableKioskMode)).isChecked());
    }

    @Test
    public void kioskModeComesBackTenMinutesAfterItWasTurnedOff()
    {
        splash.set_kioskModeDisable(true, splash);
        int hides = Host.broadcasts(HIDE_STATUS_BAR);
        // 200 ms short of ten minutes kiosk mode is still off. 100 ms after the ten minutes it is
        // on again, with one hide broadcast.
        idle(10 * 60 * 1000 - 200);
        assertTrue(KioskActivity.is_kioskModeDisabled());
        idle(300);
        assertFalse(KioskActivity.is_kioskModeDisabled());
        assertEquals(hides + 1, Host.broadcasts(HIDE_STATUS_BAR));
    }
}
