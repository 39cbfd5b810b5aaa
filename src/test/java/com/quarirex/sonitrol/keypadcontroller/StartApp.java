/*
 * Runs the whole app as the terminal does, with a real KeypadApp's launch as the keypad callback,
 * and streams Android's log to standard output. At the end it logs the splash's lifecycle state
 * and the number of bound service connections.
 */
package com.quarirex.sonitrol.keypadcontroller;

import android.util.Log;

import com.quarirex.sonitrol.keypad.KeypadApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// The start command (README): runs the app as the terminal does for -Dseconds of simulated time
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void run()
    {
        ShadowLog.stream = System.out;
        Host host = new Host(new KeypadApp(RuntimeEnvironment.getApplication())::launch);
        host.launchHome();
        // Long.getLong gives 30 when the seconds system property is missing or not a number.
        long seconds = Long.getLong("seconds", 30);
        host.run(seconds * 1000);
        Log.i("Host", "After " + seconds + " s: SplashActivity " + host.splash.get().getLifecycle().getCurrentState()
                + ", service connections bound: " + host.android.getBoundServiceConnections().size());
    }
}
