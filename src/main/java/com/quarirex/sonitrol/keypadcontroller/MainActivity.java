/*
 * Launcher activity that prepares the device for kiosk use when it is created. It registers itself
 * as the persistent home activity, scales a logo to the screen height and sets it as the
 * wallpaper, and allows this package and the keypad app to run in lock-task mode. It then starts
 * KeypadControllerService. The device-policy steps succeed only when the app is an active device
 * admin and device owner; failures are logged, not thrown. Each resume re-applies the kiosk screen
 * and starts SplashActivity on top, so this activity mostly stays behind it.
 */
package com.quarirex.sonitrol.keypadcontroller;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

public class MainActivity extends KioskActivity {
    private ComponentName           mDeviceAdmin;
    private DevicePolicyManager     mDpm;
    private String                  TAG;
    private String                  KEYPAD_APP_PACKAGE_NAME;


    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_main );


        TAG                     = getString ( R.string.app_name ) + " MAIN";
        KEYPAD_APP_PACKAGE_NAME = getString ( R.string.keypad_app_pkg );
        mDpm                    = ( DevicePolicyManager ) getSystemService ( Context.DEVICE_POLICY_SERVICE );
        // Names AdminReceiver as the admin component that every DevicePolicyManager call below
        // acts for.
        mDeviceAdmin            = new ComponentName ( this, AdminReceiver.class );


        // Must run after mDpm and mDeviceAdmin are set, because it uses both.
        UpdateAutoStart ( true );



        Bitmap bm = BitmapFactory.decodeResource ( getResources (), R.drawable.logo_rev_rgb_1024_600 );
        DisplayMetrics metrics = new DisplayMetrics ();
        MainActivity.this.getWindowManager ().getDefaultDisplay ().getMetrics ( metrics );
        int     height = metrics.heightPixels;
        // The width keeps the bitmap's aspect ratio at the screen's height. For example, a
        // 2000x1000 bitmap on a screen 800 pixels high gives 800 * 2.0 = 1600.
        int     width = ( int ) ( height * ( (double) bm.getWidth () / bm.getHeight () ) );
        bm = Bitmap.createScaledBitmap ( bm, width, height, true );

        WallpaperManager wpm = WallpaperManager.getInstance ( this );



        wpm.setWallpaperOffsetSteps ( 1.0f, 1.0f );
        wpm.suggestDesiredDimensions ( width, height );
        try {
            // A failure is only logged, and start-up carries on with the existing wallpaper.
            wpm.setBitmap ( bm );
        } catch ( Exception e ) {
            Log.e ( TAG, "Couldn't set device wallpaper: " + e.toString () );
        }



        // Lock-task packages can be set only by the device owner, so both conditions are checked,
        // and each failing branch logs why kiosk mode may be incomplete.
        if ( mDpm.isAdminActive ( mDeviceAdmin ) ) {

            if ( mDpm.isDeviceOwnerApp ( this.getPackageName () ) ) {

                try {
                    // setLockTaskPackages replaces the whole allowlist with exactly these two
                    // packages.
                    String[] packages = { this.getPackageName (), KEYPAD_APP_PACKAGE_NAME };
                    mDpm.setLockTaskPackages ( mDeviceAdmin, packages );
                } catch ( SecurityException e ) {

                    Log.e ( TAG, "Unable to set Keypad apps as lock-task capable; might not get kiosk mode. " + e.toString () );
                }
            } else {
                Log.e ( TAG, "Unable to set Keypad apps as lock-task capable; might not get kiosk mode. Not device owner!" );
            }
        } else {
            Log.e ( TAG, "Unable to set Keypad apps as lock-task capable; might not get kiosk mode. Not a device admin!" );
        }



        // Started after the policy setup; SplashActivity later binds to this same service.
        startService ( new Intent ( MainActivity.this, KeypadControllerService.class ) );

    }






    @Override
    protected void onStart () {
        super.onStart ();
    }






    @Override
    protected void onStop () {
        super.onStop ();
    }






    @Override
    protected void onRestart () {
        super.onRestart ();



    }






    @Override
    protected void onResume () {

        // On every resume, including a return to home, the kiosk screen is re-applied and
        // SplashActivity is started again with FLAG_ACTIVITY_NEW_TASK.
        EnforceKioskMode ();
        Intent i = new Intent ( getApplicationContext (), SplashActivity.class );
        i.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity ( i );
        super.onResume ();
    }







    @Override
    protected void onPause () {
        super.onPause ();
    }







    @Override
    protected void onDestroy () {
        super.onDestroy ();

    }







    @Override
    public void onWindowFocusChanged ( boolean hasFocus ) {
        // Re-applied on every focus change, and on every touch below, so the kiosk screen is
        // restored whenever the window is used.
        EnforceKioskMode ();
        super.onWindowFocusChanged ( hasFocus );
    }






    @Override
    public boolean onTouchEvent ( MotionEvent event ) {
        EnforceKioskMode ();
        return super.onTouchEvent ( event );
    }






    /**
     * With enable true, adds a persistent preferred activity for MAIN with HOME and DEFAULT
     * pointing at MainActivity; with false, clears every persistent preference for this package.
     * Both need owner rights, and a SecurityException is logged rather than thrown. The only
     * caller here passes true.
     */
    private void UpdateAutoStart ( boolean enable ) {
        try {

            if ( enable ) {
                IntentFilter filter = new IntentFilter ( Intent.ACTION_MAIN );
                filter.addCategory ( Intent.CATEGORY_HOME );
                filter.addCategory ( Intent.CATEGORY_DEFAULT );
                ComponentName activity = new ComponentName ( MainActivity.this, MainActivity.class );

                mDpm.addPersistentPreferredActivity ( mDeviceAdmin, filter, activity );

            } else {
                mDpm.clearPackagePersistentPreferredActivities ( mDeviceAdmin, this.getPackageName () );
            }
        } catch ( SecurityException e ) {
            Log.e ( TAG, String.format ( "Unable to %s AutoStart of Keypad Controller. %s",
                                         enable ? "set" : "clear", e.toString () ) );
        }
    }
}
