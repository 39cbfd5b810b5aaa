/*
 * Keeps one kiosk state for every activity that extends this class, because the disabled flag, the
 * SmdtManager and the re-enable timer are static fields. EnforceKioskMode applies the immersive
 * full-screen flags and the SmdtManager status-bar call, but only while the flag is clear.
 * set_kioskModeDisable flips the flag; turning kiosk mode off starts a ten-minute Timeout, and its
 * expiry arrives in OnTimeout, which turns kiosk mode back on. onCreate must run before any method
 * that uses smdtManager.
 */
package com.quarirex.sonitrol.keypadcontroller;

import android.app.smdt.SmdtManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

public class KioskActivity extends AppCompatActivity  implements Timeout.TimerExpired{
    @SuppressWarnings( {"FieldCanBeLocal", "unused"})
    private static final String TAG = "KioskActivity";
    private static Context          myContext;
    private static SmdtManager      smdtManager;
    /**
     * Static and created only when kiosk mode is switched off, so it is shared by all subclasses;
     * its expiry goes to the context that created it.
     */
    private static Timeout          _disableKioskModeTimeout;
    private static boolean          kioskModeIsDisabled = false;
    private static final String     TIMER_TAG_DISABLE_KIOSK_MODE_TIMEOUT = "kiosk disable mode timeout";
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    public  static final int DISABLE_KIOSK_MODE_TIMEOUT_PERIOD = 10 * 60 * 1000;





    @Override
    protected void onCreate ( @Nullable Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        myContext       = getApplicationContext ();
        smdtManager     = SmdtManager.create ( myContext );
    }








    public void EnforceKioskMode () {
        if (!kioskModeIsDisabled) {
            // Sticky immersive full screen, hiding status and navigation bars
            this.getWindow ().getDecorView ().setSystemUiVisibility (
                      View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );

            // Passes false here; DisableKioskMode passes true.
            smdtManager.smdtSetStatusBar(getApplicationContext(), false );
        }
    }





    public static boolean is_kioskModeDisabled() {
        return kioskModeIsDisabled;
    }







    /**
     * Only clears the flag; the screen stays as it is until the next EnforceKioskMode call.
     */
    public static void EnableKioskMode () {
        kioskModeIsDisabled       = false;
    }





    /**
     * Leaves kioskModeIsDisabled unchanged; set_kioskModeDisable sets the flag before it calls
     * this.
     */
    public static void DisableKioskMode () {
        smdtManager.smdtSetStatusBar(myContext, true );
    }





    public void set_kioskModeDisable ( boolean in_kioskModeIsDisabled, Context in_context ) {
        // Asking for the current value does nothing, so a second "disable" does not restart the
        // ten-minute timer.
        if ( kioskModeIsDisabled != in_kioskModeIsDisabled ) {

            kioskModeIsDisabled = in_kioskModeIsDisabled;

            if (kioskModeIsDisabled) {
                DisableKioskMode ();
                // in_context must implement Timeout.TimerExpired, because Timeout casts it; that
                // object's OnTimeout receives the expiry.
                _disableKioskModeTimeout = new Timeout ( in_context, TIMER_TAG_DISABLE_KIOSK_MODE_TIMEOUT );
                _disableKioskModeTimeout.RestartTimer ( DISABLE_KIOSK_MODE_TIMEOUT_PERIOD );
            } else {

                // Reached only when the flag was true, and this method sets it true only after
                // creating the timer above.
                _disableKioskModeTimeout.CancelTimer ();
                EnforceKioskMode ();
            }
        }
    }





    @Override
    public void OnTimeout ( String timerName ) {
        if ( timerName.equals ( TIMER_TAG_DISABLE_KIOSK_MODE_TIMEOUT ) ) {
            // Clears the flag directly instead of going through set_kioskModeDisable, so no
            // CancelTimer call is made on the expiring timer.
            kioskModeIsDisabled = false;
            EnforceKioskMode ();
        } else {
            Log.w ( TAG, String.format ( "Unexpected timer ('%s') expired", timerName  ) );
        }
    }





}
