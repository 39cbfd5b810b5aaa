/*
 * Front screen shown over MainActivity that hides an admin panel, DisableKioskModeFragment, behind
 * a secret touch sequence. Touching the secret buttons in index order 0, 1, 2 and then the last
 * button five times shows the panel and starts a 15-second inactivity Timeout. Touches restart
 * that timeout, and its expiry hides the panel and resets the sequence. Choices made in the panel
 * arrive in onDisableKioskModeFragmentInteraction, which switches kiosk mode through the shared
 * KioskActivity state and broadcasts the resulting auto-start operation. The activity also binds
 * to KeypadControllerService and keeps it told whether the splash screen is visible.
 */
package com.quarirex.sonitrol.keypadcontroller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SplashActivity extends KioskActivity implements DisableKioskModeFragment.OnFragmentInteractionListener,Timeout.TimerExpired {

    private String                      TAG;
    private KeypadControllerService     mService;
    private boolean                     isBound          = false;
    private final String                DISABLE_KIOSK_MODE_FRAG_TAG = "Secret Fragment";
    private boolean[]                   secretButtonTouched = new boolean[4];
    /**
     * Counts touches on the last secret button after buttons 0 to 2 were touched in order; any
     * wrong touch resets it.
     */
    private byte                        finalSecretButtonTouchCount;
    /**
     * The index the next touch must carry. It stops at NUMBER_OF_SECRET_BUTTONS - 1 (that is, 3)
     * and stays there while the final touches are counted.
     */
    private int                         expectedSecretButtonIdx = 0;
    private static final byte           NUMBER_OF_SECRET_BUTTONS = 4;
    private static final byte           NUMBER_OF_FINAL_TOUCHES  = 5;
    final   private int                 SCREEN_TIME_OUT_PERIOD = 15 * 1000;
    /**
     * Created with this activity as its context, so its expiry calls this class's OnTimeout. The
     * tag constant is usable here because static fields are set before instance fields.
     */
    private Timeout                     _screenTimeout          = new Timeout ( this, TIMER_TAG_SCREEN_TIMEOUT );
    /**
     * Kept in a field so that a service bound after onResume still learns the current visibility
     * in onServiceConnected.
     */
    private boolean                     iAmVisible              = false;
    private static final String         TIMER_TAG_SCREEN_TIMEOUT = "screen timeout";








    private ServiceConnection    mConnection      = new ServiceConnection () {


        @Override
        public void onServiceConnected ( ComponentName className, IBinder service ) {
            // The cast holds only for the in-process binder that this service returns.
            KeypadControllerService.MyLocalBinder       binder = ( KeypadControllerService.MyLocalBinder ) service;
            mService                                           = binder.getService ();
            isBound = true;
            // Sends the visibility now, covering an onResume or onPause that ran before the
            // binding finished and could only log a warning.
            mService.setSplashIsVisible ( iAmVisible );

        }



        @Override
        public void onServiceDisconnected ( ComponentName arg0 ) {
            isBound = false;
        }
    };







    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_splash );
        CreateFragment ();
        // The fragment is created hidden and is shown only by ShowFragment after the secret
        // sequence.
        HideFragment ();
        InitializeSecretButtons ();
        TAG = getString ( R.string.app_name ) + " SPLASH";


    }









    @Override
    protected void onStart () {
        super.onStart ();

        Intent i = new Intent ( SplashActivity.this, KeypadControllerService.class );
        // BIND_AUTO_CREATE creates the service if it isn't running; the connection is unbound only
        // in onDestroy.
        bindService ( i, mConnection, Context.BIND_AUTO_CREATE );
    }









    @Override
    protected void onStop () {
        super.onStop ();
    }








    @Override
    protected void onResume () {
        super.onResume ();

        EnforceKioskMode ();
        // Any partly entered sequence is dropped when the screen comes back to the front.
        InitializeSecretButtons ();
        // The panel's inactivity timer, stopped in onPause, starts again while the panel is shown.
        if ( findViewById ( R.id.FrameLayout_FragHolder ).getVisibility () == View.VISIBLE ) {
            _screenTimeout.RestartTimer ( SCREEN_TIME_OUT_PERIOD );
        }
        iAmVisible = true;
        if ( isBound ) {
            mService.setSplashIsVisible ( iAmVisible );
        } else {
            Log.w ( TAG, "Could not inform Controller Service we resumed, because it's not bound." );
        }

    }








    @Override
    protected void onPause () {
        super.onPause ();
        // The panel's inactivity timer is stopped while the activity is not in front.
        _screenTimeout.CancelTimer ();
        iAmVisible = false;
        if ( isBound ) {
            mService.setSplashIsVisible ( iAmVisible );
        } else {
            Log.w ( TAG, "Could not inform Controller Service we paused, because it's not bound." );
        }

    }








    @Override
    protected void onDestroy () {
        super.onDestroy ();

        unbindService ( mConnection );
        isBound = false;
    }








    @Override
    public void onWindowFocusChanged ( boolean hasFocus ) {
        super.onWindowFocusChanged ( hasFocus );
        EnforceKioskMode ();
    }








    @Override
    public boolean onTouchEvent ( MotionEvent event ) {
        EnforceKioskMode ();
        // Only extends a timer that is already running; touches while the panel is hidden never
        // start one.
        if ( _screenTimeout.is_running () ) {
            _screenTimeout.RestartTimer ( SCREEN_TIME_OUT_PERIOD );
        }
        return ( super.onTouchEvent ( event ) );
    }









    void HideFragment () {
        findViewById ( R.id.FrameLayout_FragHolder ).setVisibility ( View.GONE );
        // Hiding always stops the inactivity timer, so no screen-timeout expiry arrives for a
        // hidden panel.
        _screenTimeout.CancelTimer ();
    }









    void ShowFragment () {
        findViewById ( R.id.FrameLayout_FragHolder ).setVisibility ( View.VISIBLE );
        _screenTimeout.RestartTimer ( SCREEN_TIME_OUT_PERIOD );
    }









    void CreateFragment () {
        Bundle                      b    = new Bundle ();

        // The fragment receives the shared kiosk-disabled flag, as it stands when the fragment is
        // created, under the key "arg disable kiosk mode".
        b.putBoolean ( "arg disable kiosk mode", is_kioskModeDisabled () );
        DisableKioskModeFragment    frag = new DisableKioskModeFragment ();
        frag.setArguments ( b );

        FragmentTransaction         ft   = getSupportFragmentManager ().beginTransaction ();

        // replace with a fixed tag keeps a single such fragment in the holder.
        ft.replace ( R.id.FrameLayout_FragHolder, frag, DISABLE_KIOSK_MODE_FRAG_TAG );
        ft.commit ();

    }








    /**
     * Clears the touched flags and resets both counters to zero, so the sequence starts again from
     * button 0.
     */
    private void InitializeSecretButtons () {
        for ( int i = 0; i < NUMBER_OF_SECRET_BUTTONS; ++i ) {
            secretButtonTouched [ i ] = false;
            finalSecretButtonTouchCount = 0;
            expectedSecretButtonIdx = 0;
        }
    }








    public void SecretButtonHandler ( View v ) {

        int idx;

        try {
            // Button tags are the R.string.tag_pre_secret prefix followed by an index; the text
            // after the prefix is trimmed and parsed. A missing tag, a non-string tag or a
            // non-numeric suffix throws, and that touch is ignored without resetting progress.
            idx = Integer.parseInt ( ( ( String ) v.getTag () ).substring ( getResources ().getString ( R.string.tag_pre_secret ).length () ).trim () );
        } catch ( Exception e ) {
            return;
        }

        // A touch out of order resets everything. For example, with index 2 expected, touching 0
        // resets to 0 but does not count, so 0 must be touched again.
        if ( idx != expectedSecretButtonIdx ) {
            InitializeSecretButtons ();
            return;
        }

        // Trace: touches on 0, 1 and 2 raise the expected index to 3. Touches on button 3 then
        // raise the count from 1 to 5, and the fifth shows the panel and resets the sequence.
        // Touching any other button during the counting resets the count.
        if ( ( NUMBER_OF_SECRET_BUTTONS - 1 ) ==  idx ) {
            if ( ++finalSecretButtonTouchCount >= NUMBER_OF_FINAL_TOUCHES ) {
                ShowFragment ();
                InitializeSecretButtons ();
                return;
            }
        } else {
            ++expectedSecretButtonIdx;
        }
    }






    /**************************************************************************
     Fragment Call Back Methods
     **************************************************************************/

    @Override
    public void onDisableKioskModeFragmentInteraction ( boolean IsDisableKioskModeChecked,
                                                        boolean IsOpenSettingsChecked ,
                                                        boolean IsEnableAutoStartChecked )
    {
        // The action string comes from resources; the ops-type extra added below tells receivers
        // whether app auto-start should be enabled or disabled.
        Intent      ctl_ops_change_intent   = new Intent ( getString ( R.string.ctl_msg_change_ops ) );
        boolean     enableAutoStart         = false;
        String      ops_type = "";



        // When disable is checked, Settings may be opened. If auto-start is also checked, kiosk
        // mode is turned back on, an enable-auto-start operation is sent and the panel is hidden.
        // Otherwise a disable-auto-start operation is sent and kiosk mode stays off for up to ten
        // minutes.
        if ( IsDisableKioskModeChecked ) {
            if ( !is_kioskModeDisabled () ) {
                // Starts the shared ten-minute re-enable timer; a repeated disable is skipped, so
                // that timer is not restarted.
                set_kioskModeDisable ( true, this );
                if ( _screenTimeout.is_running () ) {
                    _screenTimeout.RestartTimer ( SCREEN_TIME_OUT_PERIOD );
                }
            }


            if ( IsOpenSettingsChecked ) {
                Intent intent = new Intent ( android.provider.Settings.ACTION_SETTINGS);
                intent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivityForResult ( intent, 0 );
                // Cancelled so that the panel is not hidden by the timeout while Settings is in
                // front.
                _screenTimeout.CancelTimer ();
            }

            if ( IsEnableAutoStartChecked) {
                ops_type            = getString ( R.string.ctl_ops_type_enable_app_autostart );
                enableAutoStart     = true;
                set_kioskModeDisable ( false, this );
                _screenTimeout.CancelTimer ();
            } else {
                ops_type        = getString ( R.string.ctl_ops_type_disable_app_autostart );
            }

        } else {
            // Unchecking disable always restores kiosk mode and asks for auto-start to be enabled.
            ops_type            = getString ( R.string.ctl_ops_type_enable_app_autostart );
            set_kioskModeDisable ( false, this );
            if ( _screenTimeout.is_running () ) {
                _screenTimeout.RestartTimer ( SCREEN_TIME_OUT_PERIOD );
            }
        }

        ctl_ops_change_intent.putExtra ( getString ( R.string.ctl_ops_type ), ops_type );
        sendBroadcast ( ctl_ops_change_intent );


        // Only the auto-start path closes the panel at once; the other paths leave it to the
        // inactivity timer or to further input.
        if ( enableAutoStart ) {
            InitializeSecretButtons ();
            HideFragment ();
        }

    }






    /**************************************************************************
     Timeout CallBacks
     **************************************************************************/

    @Override
    public void OnTimeout ( String timerName ) {
        // Other names, such as the shared kiosk re-enable timer that was created with this
        // activity as its context, go to KioskActivity.OnTimeout.
        if ( timerName.equals ( TIMER_TAG_SCREEN_TIMEOUT ) ) {
            HideFragment ();
            InitializeSecretButtons ();
        } else {
            super.OnTimeout ( timerName );
        }

    }






}
