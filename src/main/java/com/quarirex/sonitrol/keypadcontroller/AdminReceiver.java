package com.quarirex.sonitrol.keypadcontroller;

import android.app.admin.DeviceAdminReceiver;

// The device-admin component that MainActivity and KeypadControllerService name in their DevicePolicyManager calls.
public class AdminReceiver extends DeviceAdminReceiver
{
}
