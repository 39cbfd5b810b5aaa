package com.quarirex.sonitrol.keypadcontroller;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import java.util.Date;

/*
This controller is responsible for starting the keypad app and keep it running. The keypad app communicates with
this service to know when it's alive and when its time out.
 */
public class KeypadControllerService extends Service implements Timeout.TimerExpired
{
    private String TAG;
    private String KEYPAD_APP_PACKAGE_NAME;

    // Timer tags
    private static final String TIMER_TAG_KEYPAD_APP_WAIT_TO_START = "keypad app wait to start";
    private static final String TIMER_TAG_KEYPAD_APP_SUPERVISION = "keypad app supervision";
    private static final String TIMER_TAG_KEYPAD_APP_AUTOSTART_DISABLED_TIMEOUT = "keypad app autostart disabled timeout";
    private static final String TIMER_TAG_PERIODIC_HEARTBEAT = "periodic heartbeat";

    // Version data for controller
    private final byte[] CONTROLLER_VERSION =
            {
                    (byte) 0x20,
                    (byte) 0x41,
                    (byte) 0x30,
                    (byte) 0x34
            };

    private static Timeout _keypadAppWaitToStart;
    private static Timeout _keypadSupervision;
    private static Timeout _autoStartDisabledTimeout;
    private static Timeout _heartbeatTimeout;

    private ComponentName mDeviceAdmin;
    private DevicePolicyManager mDpm;

    // Return this binder to a client
    private final IBinder mBinder = new MyLocalBinder();

    // We use a separate flag for this. The "onCreate" event will normally only be executed once when the service is
    // created BUT if user restarts app it may be started again because we have broadcast receivers in it.
    private boolean mServiceHasBeenStarted = false;

    // The service will run as long as mServiceRunning is true
    private volatile boolean mServiceRunning = true;

    // The ID of the latest start request, used to stop the service
    private volatile int mLastStartId;

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    // The service sleeps this long between main loop iterations
    private final int SERVICE_SLEEP_PERIOD = 250;

    // Object containing miscellaneous util functions
    private Utils utils = Utils.getInstance();

    // Keypad startup period
    private final int KEYPAD_STARTUP_PERIOD = 10000;

    // Determines how long time that can elapse from when we receive a heartbeat from the keypad app before we try
    // to start it again
    private final int KEYPAD_MISSING_TIME = 1000;

    // Amount of time to wait to start keypad app (allow splash screen to come up first)
    private final int KEYPAD_APP_WAIT_TO_START_PERIOD = 100;

    // When keypad is taken out of autostart mode it will remain that way for this amount of time
    private final int MAX_DISABLE_AUTOSTART_TIME = (5 * 60 * 1000);

    private boolean firstHeartbeatReceived = false;
    private boolean splashIsVisible = false;
    private boolean screenSleeping = false;

    public KeypadControllerService()
    {
        super();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        TAG = getString(R.string.app_name) + " SERVICE";
        KEYPAD_APP_PACKAGE_NAME = getString(R.string.keypad_app_pkg);
        _keypadAppWaitToStart = new Timeout(this, TIMER_TAG_KEYPAD_APP_WAIT_TO_START);
        _keypadSupervision = new Timeout(this, TIMER_TAG_KEYPAD_APP_SUPERVISION);
        _autoStartDisabledTimeout = new Timeout(this, TIMER_TAG_KEYPAD_APP_AUTOSTART_DISABLED_TIMEOUT);
        _heartbeatTimeout = new Timeout(this, TIMER_TAG_PERIODIC_HEARTBEAT);

        mDpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdmin = new ComponentName(this, AdminReceiver.class);

        // Register receiver to receive control messages
        IntentFilter ctlFilter = new IntentFilter();
        ctlFilter.addAction(getResources().getString(R.string.ctl_msg_change_ops));
        ctlFilter.addAction(getResources().getString(R.string.ctl_msg_info_request));
        ctlFilter.addAction(getResources().getString(R.string.ctl_msg_heartbeat));
        registerReceiver(mReceiver, ctlFilter, getString(R.string.ctl_msg_permission), null);

        // Log the build time
        long buildTimeMilliSec = 1604067796542L;
        Date buildDate = new Date(buildTimeMilliSec);
        Log.i(TAG, "BuildTime: " + buildDate);

        // Builds the thread for this service
        HandlerThread thread = new HandlerThread("KpdCtlrService");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first start request sends a message to start the job; each request's start ID is kept so that the
        // job stops the service with the latest one
        mLastStartId = startId;
        if (!mServiceHasBeenStarted)
        {
            mServiceHasBeenStarted = true;

            Message msg = mServiceHandler.obtainMessage();
            msg.arg1 = startId;
            mServiceHandler.sendMessage(msg);
        }
        else
        {
            ShowSplashScreen();
            _keypadAppWaitToStart.RestartTimer(KEYPAD_APP_WAIT_TO_START_PERIOD);
        }

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Log.w(TAG, "Low memory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set this false to end the service "timed delay loop"
        mServiceRunning = false;

        unregisterReceiver(mReceiver);
        _keypadAppWaitToStart.CancelTimer();
        _keypadSupervision.CancelTimer();
        _autoStartDisabledTimeout.CancelTimer();
        _heartbeatTimeout.CancelTimer();
        mServiceLooper.quitSafely();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    // Class used to interact with keypad app
    public class MyLocalBinder extends Binder
    {
        KeypadControllerService getService()
        {
            // Return this instance of LocalService so clients can call public methods
            return KeypadControllerService.this;
        }
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            int serviceId = msg.arg1;

            Log.i(TAG, "Service starting (ID:" + serviceId + ")");

            // When we start the service we should wait for the screen to be completely LOADED up
            StopKeypadApp();
            ShowSplashScreen();
            _keypadAppWaitToStart.RestartTimer(KEYPAD_APP_WAIT_TO_START_PERIOD);

            _heartbeatTimeout.RestartTimer(HEARTBEAT_PERIOD);

            // This function will verify that the Android settings are the way we want them
            SetAndroidSettings();

            // Start executing the main loop
            while (mServiceRunning)
            {
                boolean timerRunning = false;

                timerRunning |= _autoStartDisabledTimeout.is_running();
                timerRunning |= _keypadAppWaitToStart.is_running();
                timerRunning |= _keypadSupervision.is_running();

                if (!timerRunning)
                {
                    Log.e(TAG, "There are no timers running!");
                    _keypadSupervision.RestartTimer(KEYPAD_MISSING_TIME);
                }

                utils.Sleep(SERVICE_SLEEP_PERIOD);
            }

            // Stop the service using the latest startId, so that we don't stop the service in the middle of handling another job
            boolean stopResult = stopSelfResult(mLastStartId);
            if (stopResult)
            {
                Log.i(TAG, "Service stopping (" + serviceId + ")");
            }
            else
            {
                Log.e(TAG, "Failed to stop service (" + serviceId + ")");
            }
        }
    }

    // Handle broadcast control messages
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action;
                String opsType;
                String logTag = getString(R.string.app_name) + " SVC MSG RCVR";

                action = intent.getAction();

                if (action.equals(context.getResources().getString(R.string.ctl_msg_change_ops)))
                {
                    Bundle bundle = intent.getExtras();
                    opsType = bundle.getString(getResources().getString(R.string.ctl_ops_type));

                    if (opsType.equals(getResources().getString(R.string.ctl_ops_type_app_restart)))
                    {
                        StopKeypadApp();
                        ShowSplashScreen();
                        _keypadAppWaitToStart.RestartTimer(KEYPAD_APP_WAIT_TO_START_PERIOD);
                    }
                    else if (opsType.equals(getResources().getString(R.string.ctl_ops_type_enable_app_autostart)))
                    {
                        _autoStartDisabledTimeout.CancelTimer();

                        _keypadSupervision.RestartTimer(KEYPAD_MISSING_TIME);

                        KioskActivity.EnableKioskMode();
                    }
                    else if (opsType.equals(getResources().getString(R.string.ctl_ops_type_disable_app_autostart)))
                    {
                        _keypadSupervision.CancelTimer();
                        _keypadAppWaitToStart.CancelTimer();

                        KioskActivity.DisableKioskMode();

                        _autoStartDisabledTimeout.RestartTimer(MAX_DISABLE_AUTOSTART_TIME);

                    }
                    else if (opsType.equals(getResources().getString(R.string.ctl_ops_type_stop_controller)))
                    {
                        mServiceRunning = false;
                    }
                    else if (opsType.equals(getResources().getString(R.string.ctl_ops_type_disable_ctlr_autostart)))
                    {
                        mDpm.clearPackagePersistentPreferredActivities(mDeviceAdmin, getPackageName());
                    }
                    else
                    {
                        Log.w(logTag, String.format("Received unknown ops request: '%s'", opsType));
                    }
                }
                else if (action.equals(context.getResources().getString(R.string.ctl_msg_info_request)))
                {
                    // Reply with the controller version
                    SendVersionInfoToKeypadApp();
                }
                else if (action.equals(context.getResources().getString(R.string.ctl_msg_heartbeat)))
                {
                    if (!_autoStartDisabledTimeout.is_running())
                    {
                        _keypadSupervision.RestartTimer(firstHeartbeatReceived ? KEYPAD_MISSING_TIME : KEYPAD_STARTUP_PERIOD);
                        firstHeartbeatReceived = true;
                    }
                }
                else
                {
                    Log.w(logTag,"Received unknown message, " + action);
                }
            } catch (Exception e) {
                Log.e(TAG,"Broadcast Receiver fault: " + e);
            }
        }
    };

    public void setSplashIsVisible(boolean splashIsVisible)
    {
        this.splashIsVisible = splashIsVisible;
    }

    private void StopKeypadApp()
    {
        String action = this.getString(R.string.terminate_keypad_app);
        sendBroadcast(new Intent(action));
    }

    // Returns true if we were able to launch the app
    private boolean StartKeypadApp()
    {
        boolean rv = false;

        Intent bootActivityIntent = getPackageManager().getLaunchIntentForPackage(KEYPAD_APP_PACKAGE_NAME);

        if (null != bootActivityIntent)
        {
            bootActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.i(TAG, "Starting keypad app");
            startActivity(bootActivityIntent);
            _keypadSupervision.RestartTimer(KEYPAD_STARTUP_PERIOD);
            firstHeartbeatReceived = false;

            rv = true;
        }
        else
        {
            // This means the keypad app isn't installed on the device.
            Log.e(TAG, "Keypad app is not installed on this device!");
        }

        return rv;
    }

    private void ShowSplashScreen()
    {
        if (!splashIsVisible)
        {
            Intent i = new Intent(getApplicationContext(), SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    private void SendVersionInfoToKeypadApp()
    {
        String action = this.getString(R.string.action_sending_version_info);
        Intent intent = new Intent(action);
        intent.putExtra(this.getString(R.string.extra_version_info), CONTROLLER_VERSION);
        sendBroadcast(intent);
    }

    private static final int HEARTBEAT_PERIOD = 2500;
    public void SendHeartbeat()
    {
        Intent intent = new Intent();
        intent.setAction(getResources().getString(R.string.app_msg_heartbeat));
        sendBroadcast(intent);
    }

    @Override
    public void OnTimeout(String timerName)
    {
        switch (timerName)
        {
            case TIMER_TAG_KEYPAD_APP_SUPERVISION:
                // get the screen's "on" status
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = pm.isInteractive();
                if (isScreenOn)
                {
                    Log.d(TAG, "Screen is on");

                    // If the screen was off let's wait a while before we check the keypad app
                    if (screenSleeping)
                    {
                        Log.d(TAG, "Screen was off");
                        screenSleeping = false;
                        _keypadSupervision.RestartTimer(KEYPAD_STARTUP_PERIOD);
                    }
                    else
                    {
                        if (!_autoStartDisabledTimeout.is_running())
                        {
                            Log.w(TAG, "Keypad is not running!");
                            ShowSplashScreen();
                            _keypadAppWaitToStart.RestartTimer(KEYPAD_APP_WAIT_TO_START_PERIOD);
                        }
                    }
                }
                else
                {
                    Log.d(TAG, "Screen is off");
                    screenSleeping = true;
                }
                break;

            case TIMER_TAG_KEYPAD_APP_WAIT_TO_START:
                if (!StartKeypadApp())
                {
                    // Set the supervision timer:
                    _keypadSupervision.RestartTimer(KEYPAD_STARTUP_PERIOD);
                }

                break;

            case TIMER_TAG_KEYPAD_APP_AUTOSTART_DISABLED_TIMEOUT:
                // Time to auto-start the keypad app
                KioskActivity.EnableKioskMode();

                // Stop the app
                StopKeypadApp();

                // Don't let it come up for 1 sec
                _keypadSupervision.RestartTimer(KEYPAD_MISSING_TIME);

                break;

            case TIMER_TAG_PERIODIC_HEARTBEAT:
                // Send heartbeat
                SendHeartbeat();

                // Restart timer
                _heartbeatTimeout.RestartTimer(HEARTBEAT_PERIOD);
                break;

            default:
                Log.w(TAG, String.format("Unexpected timer ('%s') expired", timerName));
                break;
        }
    }

    void SetAndroidSettings()
    {
        // Make sure we have "Button Sounds" set to something.
        boolean value = (Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1) != 0);
        if (!value)
        {
            Settings.System.putInt(getContentResolver(),Settings.System.SOUND_EFFECTS_ENABLED,1);
        }
    }

}
