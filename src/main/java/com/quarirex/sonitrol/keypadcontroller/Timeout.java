/*
 * Countdown timer driven by a Handler. RestartTimer records the period and the start time, then a
 * Runnable re-posts itself every 100 ms and subtracts the real elapsed time from what remains.
 * When nothing remains, it calls OnTimeout with the timer's name on the object passed as the
 * context, which must implement TimerExpired. Everything runs on the thread that created the
 * instance.
 */
package com.quarirex.sonitrol.keypadcontroller;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

public class Timeout {

    @SuppressWarnings( {"FieldCanBeLocal", "unused"})
    private static String                   TAG                         = Timeout.class.getSimpleName ();
    private static final       long         TIMER_PERIOD_MS             = 100;
    /**
     * Handler() binds to the creating thread's Looper, so construction on a thread without a
     * Looper throws, and ticks run on that thread.
     */
    private                    Handler     	timeOutHandler              = new Handler ();
    private                    long         _remainingTime;
    private                    long         _previousExecutionTimestamp = 0;
    private                    String       _timerName                  = "";
    private                    boolean      _running                    = false;
    private                    TimerExpired _timerExpired;

    public Timeout ( Context in_context, String in_timerName ) {
        _timerName      = in_timerName;
        // Throws ClassCastException if the context does not implement TimerExpired.
        _timerExpired   = ( TimerExpired ) in_context;
    }





    public Timeout ( Context in_context, long in_TimeoutPeriod, String in_timerName ) {
        this (in_context, in_timerName);
        RestartTimer ( in_TimeoutPeriod );
    }




    public void CancelTimer () {
        timeOutHandler.removeCallbacks ( ScheduledRunTask );
        _running    = false;
    }                    // End of CancelTimer





    public void RestartTimer ( long timeout_period ) {
        _remainingTime              = timeout_period;
        _previousExecutionTimestamp = SystemClock.elapsedRealtime ();
        // Removing pending ticks first means a restart never leaves two chains of ticks running.
        timeOutHandler.removeCallbacks ( ScheduledRunTask );
        timeOutHandler.postDelayed ( ScheduledRunTask, TIMER_PERIOD_MS );
        _running = true;
    }                    // End of RestartTimer





    public boolean is_running () {
        return _running;
    }





    private Runnable        ScheduledRunTask = new Runnable () {
        public void run () {
            long currentSystemTimestamp = SystemClock.elapsedRealtime ();
            // Uses elapsedRealtime, so time spent in deep sleep counts. For example, after
            // RestartTimer(15000) each tick about 100 ms later leaves 14900, 14800 and so on, and
            // the timer expires on the first tick at or after 15 s, up to about one tick late.
            _remainingTime = _remainingTime - ( currentSystemTimestamp - _previousExecutionTimestamp );
            if ( _remainingTime > 0 ) {

                timeOutHandler.removeCallbacks ( ScheduledRunTask );
                timeOutHandler.postDelayed ( ScheduledRunTask, TIMER_PERIOD_MS );
                _previousExecutionTimestamp = currentSystemTimestamp;
            } else {
                // is_running() still returns true inside OnTimeout. A restart there sets a new
                // remaining time and keeps the timer running; otherwise it ends not running.
                _timerExpired.OnTimeout ( _timerName );
                _running = _running && _remainingTime > 0;
            }
        };
    };                        // End of ScheduledRunTask





    /**
     * Updated only on ticks, so between ticks it can be up to one tick period out of date.
     */
    public long get_remainingTime () {
        return _remainingTime;
    }





    public interface TimerExpired {
        void OnTimeout ( String timerName );
    }
}
