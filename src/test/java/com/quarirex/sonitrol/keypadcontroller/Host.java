package com.quarirex.sonitrol.keypadcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.smdt.ISmdtManager;
import android.app.smdt.SmdtService;
import android.arch.lifecycle.Lifecycle;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

// Plays Android for the start command and the tests, with Robolectric's API: the board's boot and the terminal's
// provisioning, then what Android does with the services and activities that the app starts.
class Host
{
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication android = shadowOf(app);
    final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    final ComponentName admin = new ComponentName(app, AdminReceiver.class);
    final String keypadPkg = app.getString(R.string.keypad_app_pkg);
    ActivityController<MainActivity> main;
    ActivityController<SplashActivity> splash;
    ServiceController<KeypadControllerService> service;
    int splashStarts = 0;
    private final Runnable keypadApp;
    private int startId = 0;

    // keypadApp runs when Android starts the keypad app's launch intent
    Host(Runnable keypadApp)
    {
        this.keypadApp = keypadApp;
        ShadowServiceManager.addBinderService("smdt", ISmdtManager.class, new SmdtService());
        // Makes AdminReceiver an active admin and the device owner
        shadowOf(dpm).setDeviceOwner(admin);

        PackageInfo keypad = new PackageInfo();
        keypad.packageName = keypadPkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(keypad);
        ComponentName activity = new ComponentName(keypadPkg, keypadPkg + ".MainActivity");
        pm.addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);

        // The app's static state outlives an earlier run in the same sandbox
        KioskActivity.EnableKioskMode();
    }

    void launchHome()
    {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        dispatch();
    }

    // Lets the given simulated time pass, doing what Android does with what the app asks for
    void run(long millis)
    {
        long t = 0;
        do
        {
            long step = Math.min(100, millis - t);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            dispatch();
            t += step;
        }
        while (t < millis);
    }

    void dispatch()
    {
        for (Intent intent; (intent = android.getNextStartedService()) != null; )
        {
            if (service == null)
            {
                service = Robolectric.buildService(KeypadControllerService.class, intent).create();
                android.setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
            }
            service.withIntent(intent).startCommand(0, ++startId);
            awaitMainLoop();
        }
        for (Intent intent; (intent = android.getNextStartedActivity()) != null; )
        {
            ComponentName component = intent.getComponent();
            if (component != null && component.getClassName().equals(SplashActivity.class.getName()))
            {
                showSplash(intent);
            }
            else
            {
                // Another app's activity comes to the front
                if (isResumed(splash))
                {
                    splash.pause().stop();
                }
                if (component != null && component.getPackageName().equals(keypadPkg))
                {
                    keypadApp.run();
                }
            }
        }
    }

    // SplashActivity is singleTask: one instance, brought to the front again
    private void showSplash(Intent intent)
    {
        splashStarts++;
        if (splash == null)
        {
            splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
            // Its onStart bound the service: that is no start command
            android.getNextStartedService();
        }
        else if (isResumed(splash))
        {
            splash.newIntent(intent);
        }
        else
        {
            splash.restart();
            android.getNextStartedService();
            splash.newIntent(intent).resume();
        }
        if (isResumed(main))
        {
            main.pause().stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isResumed(ActivityController<? extends KioskActivity> activity)
    {
        return activity != null && activity.get().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }

    // The service's first start runs its setup on its own thread: wait until that thread is in its main loop
    private void awaitMainLoop()
    {
        Thread thread = ((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).getThread();
        await(() -> Arrays.stream(thread.getStackTrace()).anyMatch(e -> e.getMethodName().equals("Sleep")));
    }

    // Waits up to five seconds of real time for what another thread does
    static void await(BooleanSupplier done)
    {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            sleep(10);
        }
    }

    // Ends the service and waits for its thread, so that no test's service outlives it
    void stop() throws InterruptedException
    {
        if (service != null)
        {
            Looper looper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
            service.destroy();
            looper.getThread().join(5000);
        }
    }

    static boolean logged(String text)
    {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    static int broadcasts(String action)
    {
        return (int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
