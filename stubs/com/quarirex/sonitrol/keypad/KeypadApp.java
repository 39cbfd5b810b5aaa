/*
 * Stand-in for the keypad app, the separate program that the controller keeps running. Once
 * launched it sends the controller's heartbeat broadcast every half second and asks once for the
 * controller's version, logging the reply; it logs each controller heartbeat that it receives, and
 * on the terminate broadcast it stops sending until it is launched again.
 */
package com.quarirex.sonitrol.keypad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.quarirex.sonitrol.keypadcontroller.R;

public class KeypadApp
{
    private static final String TAG = "KeypadApp";
    private static final long HEARTBEAT_PERIOD = 500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    public KeypadApp(Context context)
    {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getString(R.string.app_msg_heartbeat));
        filter.addAction(context.getString(R.string.terminate_keypad_app));
        filter.addAction(context.getString(R.string.action_sending_version_info));
        context.registerReceiver(receiver, filter);
    }

    // What happens when Android starts the keypad app's launch intent
    public void launch()
    {
        Log.i(TAG, "Keypad app started");
        if (!running)
        {
            running = true;
            handler.post(heartbeat);
        }
        context.sendBroadcast(new Intent(context.getString(R.string.ctl_msg_info_request)));
    }

    private final Runnable heartbeat = new Runnable()
    {
        @Override
        public void run()
        {
            context.sendBroadcast(new Intent(context.getString(R.string.ctl_msg_heartbeat)));
            handler.postDelayed(this, HEARTBEAT_PERIOD);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(context.getString(R.string.app_msg_heartbeat)))
            {
                Log.i(TAG, "Controller heartbeat received at " + SystemClock.elapsedRealtime() + " ms");
            }
            else if (action.equals(context.getString(R.string.terminate_keypad_app)))
            {
                Log.i(TAG, "Keypad app terminated");
                running = false;
                handler.removeCallbacks(heartbeat);
            }
            else
            {
                StringBuilder version = new StringBuilder();
                for (byte b : intent.getByteArrayExtra(context.getString(R.string.extra_version_info)))
                {
                    version.append(String.format(" 0x%02X", b));
                }
                Log.i(TAG, "Controller version:" + version);
            }
        }
    };
}
