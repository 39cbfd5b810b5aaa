package com.quarirex.sonitrol.keypadcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.smdt.ISmdtManager;
import android.app.smdt.SmdtService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.quarirex.sonitrol.keypad.KeypadApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;

// The start command: plays Android on the terminal for -Dseconds of simulated time (README)
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    private static final String TAG = "Host";

    @Test
    public void run()
    {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);

        // What the board and the terminal's provisioning have done before the app starts
        ShadowServiceManager.addBinderService("smdt", ISmdtManager.class, new SmdtService());
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setDeviceOwner(admin);
        installKeypadApp(app);
        KeypadApp keypad = new KeypadApp(app);

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        ServiceController<KeypadControllerService> service = null;
        ActivityController<SplashActivity> splash = null;
        int startId = 0;

        long steps = Long.getLong("seconds", 30) * 10;
        for (long step = 0; step < steps; step++)
        {
            for (Intent intent; (intent = host.getNextStartedService()) != null; )
            {
                if (service == null)
                {
                    service = Robolectric.buildService(KeypadControllerService.class, intent).create();
                    host.setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            for (Intent intent; (intent = host.getNextStartedActivity()) != null; )
            {
                String target = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
                if (SplashActivity.class.getName().equals(target) && splash == null)
                {
                    splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
                    main.pause().stop();
                    // Its onStart bound the service: that is no start command
                    host.getNextStartedService();
                }
                else if (SplashActivity.class.getName().equals(target))
                {
                    // singleTask: the one SplashActivity gets the intent
                    splash.newIntent(intent);
                }
                else if (intent.getComponent() != null && app.getString(R.string.keypad_app_pkg).equals(intent.getComponent().getPackageName()))
                {
                    keypad.launch();
                }
                else
                {
                    Log.i(TAG, "Not run here: " + intent);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Log.i(TAG, "After " + steps / 10 + " s: SplashActivity " + (splash == null ? "not started" : "resumed: " + splash.get().getLifecycle().getCurrentState())
                + ", bound connections: " + host.getBoundServiceConnections().size());
    }

    private static void installKeypadApp(Application app)
    {
        String pkg = app.getString(R.string.keypad_app_pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);
    }
}
