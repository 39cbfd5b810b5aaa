/*
 * Checks Timeout against Robolectric's paused main looper, where time moves only when idle()
 * advances it. Each Owner records expiries in the shared expired list. The tests cover starting
 * from the constructor, firing once, restarting from zero, cancelling, and restarting inside the
 * callback.
 */
package com.quarirex.sonitrol.keypadcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeoutTest
{
    /**
     * JUnit makes a new test instance for each test, so every test starts with this list empty.
     */
    private final List<String> expired = new ArrayList<>();

    // Timeout hands its expiry to the context that created it
    private class Owner extends ContextWrapper implements Timeout.TimerExpired
    {
        Owner()
        {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void OnTimeout(String timerName)
        {
            expired.add(timerName);
        }
    }

    private static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startsAtOnceAndExpiresOnce()
    {
        Timeout timeout = new Timeout(new Owner(), 1000, "t");
        assertTrue(timeout.is_running());
        idle(900);
        assertTrue(expired.isEmpty());
        // 900 + 200 = 1100 ms is past the 1000 ms length, so exactly one expiry has fired.
        idle(200);
        assertEquals(Collections.singletonList("t"), expired);
        assertFalse(timeout.is_running());
        idle(2000);
        assertEquals(1, expired.size());
    }

    @Test
    public void restartStartsTheCountAgainAndCancelStopsIt()
    {
        Timeout timeout = new Timeout(new Owner(), "t");
        idle(2000);
        assertFalse(timeout.is_running());

        timeout.RestartTimer(1000);
        idle(600);
        // Restarting 600 ms in moves the expiry to 1600 ms, so nothing has fired at 1200 ms and
        // one has by 1700 ms.
        timeout.RestartTimer(1000);
        idle(600);
        assertTrue(expired.isEmpty());
        idle(500);
        assertEquals(1, expired.size());

        timeout.RestartTimer(1000);
        idle(500);
        timeout.CancelTimer();
        assertFalse(timeout.is_running());
        idle(2000);
        assertEquals(1, expired.size());
    }

    @Test
    public void aTimerRestartedInItsOnTimeoutKeepsRunning()
    {
        // The array cell lets the anonymous Owner reach the Timeout, which is assigned only after
        // the Owner is built.
        Timeout[] timer = new Timeout[1];
        timer[0] = new Timeout(new Owner()
        {
            @Override
            public void OnTimeout(String timerName)
            {
                super.OnTimeout(timerName);
                if (expired.size() == 1)
                {
                    timer[0].RestartTimer(1000);
                }
            }
        }, 500, "t");
        idle(600);
        assertEquals(1, expired.size());
        assertTrue(timer[0].is_running());
        // The restart at 500 ms makes the next expiry due at 1500 ms. 1400 ms falls short of it
        // and 1600 ms passes it.
        idle(800);
        assertEquals(1, expired.size());
        idle(200);
        assertEquals(2, expired.size());
        assertFalse(timer[0].is_running());
    }
}
