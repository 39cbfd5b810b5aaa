/*
 * Exposes a device-control API for an Android board that takes three routes. Many calls forward to
 * a remote service found through ServiceManager, and a RemoteException becomes a null, -1 or no-op
 * result, usually after logging. GPIO, watchdog, EEPROM, USB power, backlight and timer calls go
 * to static native methods. The rest use framework managers, Settings, system properties, recovery
 * command files and SurfaceControl directly. A stored Context is read only by smdtReboot and
 * smdtRebootRecovery; most other methods take one as an argument. The screen-size and screenshot
 * methods reassign the shared display fields before each use, so no state carries between calls.
 */
package android.app.smdt;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.ethernet.EthernetManager;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;

public class SmdtManager {

    public static final String TAG = "SmdtManager";

    private Context mContext;
    /**
     * Remote service proxy. It is null when the lookup finds no registered binder, and create
     * checks for that case.
     */
    ISmdtManager mService;
    private SmdtManager smdtManager;

    /**
     * smdtInstallPackage writes the recovery command to COMMAND_FILE inside this directory.
     * smdtRebootRecovery builds the same path itself.
     */
    static private File RECOVERY_DIR = new File("/cache/recovery");
    static private File COMMAND_FILE = new File(RECOVERY_DIR, "command");
    private Display mDisplay;
    private DisplayMetrics mDisplayMetrics;
    private Calendar mycalendar;
    private Bitmap mScreenBitmap;
    private Matrix mDisplayMatrix;
    private WindowManager mWindowManager;
    private EthernetManager ethernetManager;

    public SmdtManager(ISmdtManager service) {
        mService = ISmdtManager.Stub.asInterface(ServiceManager.getService("smdt"));
    }

    public SmdtManager(Context context) {
        mContext = context;
        mService = ISmdtManager.Stub.asInterface(ServiceManager.getService("smdt"));
    }

    /**
     * Returns null when the service lookup found nothing, so callers can test availability once.
     * The public constructors return an instance even then.
     */
    public static SmdtManager create(Context context) {
        SmdtManager smdtManager = new SmdtManager(context);
        if (smdtManager.mService == null) {
            return null;
        }
        return smdtManager;
    }

    public SmdtManager(ISmdtManager service, Context context) {
        mService = ISmdtManager.Stub.asInterface(ServiceManager.getService("smdt"));
        mContext = context;
    }

	/**
	 * API version
	 */
    public String smdtGetAPIVersion() {
        return "R18-V1-20160725";
    }

    /**
     * These method use for device Watchdog.
	 */
    public int smdtWatchDogFeed() {
        return watchDogFeed();
    }

    /**
     * The char timeout carries an unsigned 16-bit value, 0 to 65535, and is passed to the native
     * layer unchanged.
     */
    public int smdtWatchDogEnable(char timeout) {
        return watchDogEnable(timeout);
    }

	/**
	 * Shut down the device
	 */
    public void shutDown() {
        try {
            mService.shutdown();
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

    public String getMCUVersion() {
        try {
            return mService.getMCUVersion();
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
        // After a logged RemoteException, this null is the only failure signal the caller
        // receives.
        return null;
    }

	/**
	 * Read external gpio 
	 */
    public int smdtReadExtrnalGpioValue(int index) {
        return smdtReadGpioValue(index);
    }

	/**
	 * Write external gpio 
	 */
    public int smdtSetExtrnalGpioValue(int index, boolean status) {
        return smdtSetGpioValue(index, status);
    }

	/**
	 * Install third party APK 
	 */
    public void smdtSilentInstall(String packagename, Context context) {
        try {
            mService.smdtSilentInstall(packagename);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

	/**
	* Get running memory
	*/
    public String getRunningMemory() {
        try {
            return mService.getRunningMemory();
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
        return null;
    }

	/**
	* Get internal storage memory
	*/
    public String getInternalStorageMemory() {
        try {
            return mService.getInternalStorageMemory();
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
        return null;
    }

    /**
	 * Get the UART path for the given number
	 */
    public String getUartPath(String number) {
        try {
            return mService.getUartPath(number);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
        return null;
    }

	/**
	 * Set volume states
	 */
    public void setVolumeStates(int millivolt) {
        try {
            mService.setVolumeStates(millivolt);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

	/**
	 * Get SD card path
	 */
    public String smdtGetSDcardPath(Context context) {
        try {
            // Unlike most wrappers here, a RemoteException is not logged and is reported only as
            // null.
            return mService.smdtGetSDcardPath();
        } catch (RemoteException e) {
            return null;
        }
    }

	/**
	* Get USB path
	*/
    public String smdtGetUSBPath(Context context, int index) {
        try {
            return mService.smdtGetUSBPath(index);
        } catch (RemoteException e) {
            return null;
        }
    }

	/**
	 * Get formatted kernel version
	 */
    public String getFormattedKernelVersion() {
        try {
            return mService.getFormattedKernelVersion();
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
        return null;
    }

    public void smdtReboot(String reason) {
        try {
            mService.reboot(reason);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

    public int smdtSetUSBEnable(int status) {
        try {
            return mService.setUSBEnable(status);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
        // -1 marks a failed remote call. Any other value comes straight from the service.
        return -1;
    }

    public void setPowerOffOnAlarm(String time, String flag) {
        try {
            mService.setPowerOffOnAlarm(time, flag);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

    public void smdtSetTimingSwitchMachine(String power_on, String power_off, String on_off) {
        try {
            mService.smdtSetPowerOffOnAlarm(power_on, power_off, on_off);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

    public void smdtSetEthIPAddress(String ipaddress, String netmask, String gateway, String dns) {
        try {
            mService.setEthIPAddress(ipaddress, netmask, gateway, dns);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

    public void execSuCmd(String command) {
        try {
            mService.execSuCmd(command);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

    public String getAndroidBoardType() {
        try {
            return mService.getAndroidBoardType();
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
        return null;
    }

    public void setRotation(String deg) {
        try {
            mService.setRotation(deg);
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

    /**
     * get net type
     */
    public String getCurrentNetType() {
        try {
            return mService.getCurrentNetType();
        } catch (RemoteException e) {
            Log.e(TAG, "[getValue] RemoteException");
        }
        return null;
    }

    /**
     * Returns the angle that undoes a display rotation. ROTATION_90 maps to 270 and ROTATION_270
     * to 90, because turning a frame rotated by 90 through a further 270 brings it back to native.
     * ROTATION_0 and any unknown value give 0, which the screenshot code reads as no rotation
     * needed.
     */
    private float getDegreesForRotation(int value) {
        switch (value) {
            case Surface.ROTATION_90:
                return 270f;
            case Surface.ROTATION_180:
                return 180f;
            case Surface.ROTATION_270:
                return 90f;
            default:
                return 0;
        }
    }

	/**
	 * get ttys path list
	 */
    public String[] smdtGetSerialPorts() {
    	try {
            return mService.getSerialPorts();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in getSerialPorts", e);
            return null;
        }
    }

	/**
	 * open serial port
	 */
    public SmdtSerialPort smdtOpenSerialPort(String path, int baudrate) throws IOException {
    	try {
            // A null descriptor becomes an IOException. A RemoteException is logged and yields
            // null. An IOException from port.open propagates, so callers must handle both null and
            // thrown errors.
            ParcelFileDescriptor pfd = mService.openSerialPort(path);
            if (pfd == null) {
                // throw an exception rather than returning null, so the caller will know
                // the port was not available because we encountered an error.
                throw new IOException("Could not open serial port " + path);
            }
            // Create a new SerialPort which wraps this file descriptor.
            SmdtSerialPort port = new SmdtSerialPort(path);
            port.open(pfd, baudrate);
            return port;

        } catch (RemoteException e) {
            Log.e(TAG, "exception in UsbManager.openDevice", e);
        }
        return null;
    }

    public void smdtReboot() {
        // Starts the reboot activity with confirmation turned off. NEW_TASK is needed because the
        // context need not be an Activity. This uses mContext, which only the Context-taking
        // constructors set.
        Intent i = new Intent(Intent.ACTION_REBOOT);
        i.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    public String getApiplatformVersion() {
        // Returns the null default when the property is unset.
        return android.os.SystemProperties.get("ro.api.platform.version", null);
    }

    public boolean setTimeFromNetwork(boolean bTime, Context context) {
        // Writes AUTO_TIME as 1 or 0. The result mirrors the requested flag: true only when
        // automatic time was switched on, not whether the write succeeded.
        if (bTime)
        {
            Settings.Global.putInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME, 1);
            return true;
        }
        else
        {
            Settings.Global.putInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME, 0);
        }

        return false;
    }

    /**
     * @param 	contentResolver resolver used to write the setting
     * @param 	value Set value ,range :0-255
     */
    public void setBrightness(ContentResolver contentResolver, int value) {
        Uri uri = Settings.System
                .getUriFor("screen_brightness");
        // The value is stored as given, with no clamping to 0-255. notifyChange follows the write
        // so observers of the brightness URI see the new value.
        Settings.System.putInt(contentResolver, "screen_brightness",
                value);
        contentResolver.notifyChange(uri, null);
    }

    public Bitmap onPreview(byte[] data, Camera camera)
    {
        // Converts one NV21 preview frame to a Bitmap by compressing the whole frame to JPEG at
        // quality 100 and decoding it. The size comes from the camera's current preview size, so
        // data must match it. A 640x480 frame holds 640*480*3/2 = 460800 bytes, which also
        // presizes the stream.
        Camera.Size size = camera.getParameters().getPreviewSize();
        YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length);
        if (!image.compressToJpeg(new Rect(0,0,size.width,size.height), 100, stream))
        {
            return null;
        }
        byte[] jpeg = stream.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Set the system time.
     *
     * @param c context
     * @param year year
     * @param month month, 1-12
     * @param day day of month
     * @param hour hour of day
     * @param minute minute
     * @return 1 on success, -1 for February 30
     */

    public int setTime(Context c, int year, int month, int day, int hour, int minute) {

        long when;
        // Only February 30 is rejected. The Calendar from getInstance is lenient, so other
        // out-of-range dates roll over: month 2, day 31 in 2023 becomes 3 March.
        if (month == 2 && day == 30) {
            return -1;
        }
        // The Calendar starts from the current time, so seconds and milliseconds keep their
        // present values. Only the fields set below change.
        Calendar cl = Calendar.getInstance();

        cl.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 3 (March) becomes 2.
        cl.set(Calendar.MONTH, (month - 1));
        cl.set(Calendar.DAY_OF_MONTH, day);
        cl.set(Calendar.HOUR_OF_DAY, hour);
        cl.set(Calendar.MINUTE, minute);
        when = cl.getTimeInMillis();
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // Changes the wall clock directly. The caller needs permission to set the system time, and
        // the method returns 1 whenever this call returns.
        am.setTime(when);
        return 1;
    }

    /**
     * Shows or hides the system UI; returns 1 when shown, 0 when hidden.
     * @param context context used to send the broadcast
     * @param isShow true to show, false to hide
     */
    public int smdtSetStatusBar(Context context, boolean isShow) {
        // Each branch only broadcasts an action. The return value reflects the request, not
        // whether the UI actually changed.
        if (isShow == true) {
            Intent intent = new Intent();
            intent.setAction("com.smdt.action.displaySystemUI");
            context.sendBroadcast(intent);
            return 1;
        } else if (!isShow) {
            Intent intent = new Intent();
            intent.setAction("com.smdt.action.hideSystemUI");
            context.sendBroadcast(intent);
            return 0;
        }
        return -1;
    }

    public int smdtGetStatusBar(Context context) {
        int display = 0;
        try {
            // Reads hide_statusbar as stored. When it was never written, the exception is printed
            // and 0 is returned.
            display = Settings.System.getInt(context.getContentResolver(),
                    "hide_statusbar");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return display;
    }

    /**
     *  Read eeprom
     *
     //@param	 eeprom_n  Eeprom number  0-3
     //@param	 regValue    Register address
     //@param	 num_high Address high
     //@param	 num_low  Address low
     //@return	 Byte array is null if error.
     */

    public byte[] smdtReadExtROM(int eeprom_n, int regValue, int num_high, int num_low) {
        byte[] data_read = null;
        try {
            // Any exception from the native read also becomes null, so null covers both a failed
            // read and a thrown exception.
            data_read = readEeprom(eeprom_n,regValue, num_high, num_low);
        } catch (Exception e) {
            e.printStackTrace();
            data_read = null;
        }
        return data_read;
    }

    /**
     *  Write eeprom
     *
     //@param     eeprom_n  Eeprom number  0-3
     //@param     regValue    Register address
     //@param     num_high Address high
     //@param     num_low  Address low
     //@param     data_write  Data to write
     //@return    : 0 suceess  1 fail  -1 exception
     */

    public int smdtWriteExtROM(int eeprom_n,int regValue, int num_high, int num_low, byte[] data_write) {
        // Starts at 1 so that any nonzero native result, not only 1, counts as failure. A result
        // of 0 maps to success, and an exception maps to -1.
        int ret_value = 1;
        try {
            int result = writeEeprom(eeprom_n,regValue, num_high, num_low, data_write);
            if (result == 0)
            {
                ret_value = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret_value = -1;
        }
        return ret_value;
    }

    /**
     * get screen brightness
     *
     //@param 	context  Domain
     * @return screen brightness 0-255
     */
    public int getScreenBrightness(Context context) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = context.getContentResolver();
        try {
            // Falls back to 0 when the brightness setting is missing.
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * Get Android System Version
     *
     * @return the release version
     */
    public String getAndroidVersion() {
        return android.os.SystemProperties.get("ro.build.version.release", null);
    }

    public String getAndroidDisplay() {
        return android.os.SystemProperties.get("ro.build.display.id", null);
    }

    public String getAndroidModel() {
        return android.os.SystemProperties.get("ro.product.model", null);
    }

    public String getFirmwareVersion() {
        return android.os.SystemProperties.get("ro.product.firmware", null);
    }

    public boolean smdtSetVolume(Context context, int flag) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Accepts 0-15 only and writes it to the music stream with no UI flags. The bound is fixed
        // here rather than read from getStreamMaxVolume.
        if (flag >= 0 && flag < 16) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, flag, 0);
            return true;
        }
        return false;
    }

    public int smdtGetVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean smdtSetMobileDataEnabled(Context context, boolean enabled) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Reaches the hidden setMobileDataEnabled through reflection. It reads
            // ConnectivityManager's private mService field, then looks the method up on that
            // object's runtime class. getDeclaredMethod searches only that exact class, so a
            // method inherited from a superclass is not found and the result is false.
            Class<?> ownerClass = Class.forName(mConnectivityManager.getClass().getName());
            Field mServiceField = ownerClass.getDeclaredField("mService");
            mServiceField.setAccessible(true);
            Object mService = mServiceField.get(mConnectivityManager);
            Class<?> mServiceClass = Class.forName(mService.getClass().getName());
            Method setDataEnabled = mServiceClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setDataEnabled.setAccessible(true);
            setDataEnabled.invoke(mService, enabled);
            // true means invoke returned normally, not that the data state was confirmed to
            // change.
            return true;
        } catch (ClassNotFoundException e) {
            Log.d("setMobileDataEnabled", "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            Log.d("setMobileDataEnabled", "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.d("setMobileDataEnabled", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.d("setMobileDataEnabled", "IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Log.d("setMobileDataEnabled", "NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Log.d("setMobileDataEnabled", "InvocationTargetException");
        }
        return false;
    }

    public void smdtInstallPackage(Context context, File packageFile)
            throws IOException {
        // The canonical path resolves relative parts and symlinks, so the command line holds an
        // absolute path.
        String filename = packageFile.getCanonicalPath();

        String arg = "--update_package=" + filename; //System upgraded through standard android ota-package
        RECOVERY_DIR.mkdirs();  // In case we need it
        // The writer is closed in finally, so the line is flushed even if a write throws. A
        // failure to open or write propagates as IOException before any reboot.
        FileWriter command = new FileWriter(COMMAND_FILE);
        try {
            command.write(arg);
            command.write("\n");
        } finally {
            command.close();
        }

        // Having written the command file, go ahead and reboot
        if (context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pm.reboot("recovery");
        }
    }


    public void smdtRebootRecovery() {

        // Builds the same path as COMMAND_FILE locally and writes a single --show_text line. An
        // IOException is only printed, and the reboot still proceeds.
        File recoveryDir = new File("/cache/recovery");
        File commandFile = new File(recoveryDir, "command");

        String arg1 = "--show_text";
        recoveryDir.mkdirs();
        try {
            FileWriter command = new FileWriter(commandFile);
            command.write(arg1);
            command.write("\n");
            command.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uses the stored context, so an instance built with the service-only constructor writes
        // the file but does not reboot.
        if (mContext != null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            pm.reboot("recovery");
        }
    }

    public int smdtGetScreenWidth(Context context) {

        // getRealMetrics gives the full panel size, including areas under system bars, in the
        // current orientation. Width and height therefore swap when the display rotates.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);

        return mDisplayMetrics.widthPixels;
    }

    public int smdtGetScreenHeight(Context context) {

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);

        return mDisplayMetrics.heightPixels;
    }

    /**
     *  Get IP address
     * @return IP information
     */
    public String smdtGetEthIPAddress() {
        try {
            // Returns the first non-loopback, non-link-local address of any interface in
            // enumeration order, IPv4 or IPv6. It is not limited to Ethernet, so another active
            // interface can win. Returns null when none qualifies or enumeration fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface Interface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = Interface
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("WifiPreference IpAddress", e.toString());
        }
        return null;
    }

    /**
     * Get MAC address
     * @return MAC information
     */
    public String smdtGetEthMacAddress() {
        try {
            // substring(0, 17) keeps exactly the 17 characters of a colon-separated MAC such as
            // aa:bb:cc:dd:ee:ff, uppercased, dropping anything after it. Only IOException is
            // caught, so a missing eth0 gives null, while content shorter than 17 characters
            // throws StringIndexOutOfBoundsException.
            return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * file to string
     * @param filePath file path
     * @return  file content
     * @throws IOException exception
     */
    private static String loadFileAsString(String filePath) throws IOException {
        // Reads the whole file in 1024-character chunks. The initial capacity of 1000 is only a
        // sizing hint.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    public Bitmap smdtScreenShot(Context context) {
        mDisplayMatrix = new Matrix();

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);

        float[] dims = {mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels};

        int rotation = mDisplay.getRotation();
        // When the property reads 90 or 270, the logical rotation is moved back one quarter turn.
        // For example, ROTATION_0 becomes (0 + 3) % 4 = 3, which is ROTATION_270, and
        // getDegreesForRotation turns that into 90 degrees.
        String d = android.os.SystemProperties.get("persist.sys.hwrotation", "0");
        if (d.equals("270") || d.equals("90")) { rotation = (rotation + 3) % 4;}
        float degrees = getDegreesForRotation(rotation);
        boolean requiresRotation = (degrees > 0);

        if (requiresRotation) {
            // Get the dimensions of the device in its native orientation
            mDisplayMatrix.reset();
            // Rotating the display-oriented size by -degrees gives the native size. For 1920x1080
            // at 90 degrees this maps to (1080, -1920), and abs makes it 1080x1920.
            mDisplayMatrix.preRotate(-degrees);
            mDisplayMatrix.mapPoints(dims);
            dims[0] = Math.abs(dims[0]);
            dims[1] = Math.abs(dims[1]);
        }

        // The capture is taken at the native-orientation size. A null result skips rotation and is
        // returned as is.
        mScreenBitmap = SurfaceControl.screenshot((int)dims[0], (int)dims[1]);
        if (requiresRotation && mScreenBitmap != null) {
            // Rotate the screenshot to the current orientation
            mDisplayMatrix.setRotate(degrees);
            // Applying the rotation matrix in createBitmap gives the display-oriented image. A
            // 1080x1920 capture rotated by 90 becomes 1920x1080.
            mScreenBitmap = Bitmap.createBitmap(mScreenBitmap, 0, 0, mScreenBitmap.getWidth(), mScreenBitmap.getHeight(), mDisplayMatrix, false);
        }
        return mScreenBitmap;
    }
    /**
     * screen save
     * @param path   save path
     * @param name   name
     */
    public void smdtTakeScreenshot(String path, String name, Context context){

        // Captures the screen the same way as smdtScreenShot, then writes it to disk as PNG.
        mDisplayMatrix = new Matrix();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);

        float[] dims = {mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels};

        int rotation = mDisplay.getRotation();
        String d = android.os.SystemProperties.get("persist.sys.hwrotation", "0");
        if (d.equals("270") || d.equals("90")) { rotation = (rotation + 3) % 4;}
        float degrees = getDegreesForRotation(rotation);
        boolean requiresRotation = (degrees > 0);

        if (requiresRotation) {
            // Get the dimensions of the device in its native orientation
            mDisplayMatrix.reset();
            mDisplayMatrix.preRotate(-degrees);
            mDisplayMatrix.mapPoints(dims);
            dims[0] = Math.abs(dims[0]);
            dims[1] = Math.abs(dims[1]);
        }

        mScreenBitmap = SurfaceControl.screenshot((int)dims[0], (int)dims[1]);

        if (requiresRotation && mScreenBitmap != null) {
            // Rotate the screenshot to the current orientation
            Bitmap ss = Bitmap.createBitmap(mDisplayMetrics.widthPixels,
                    mDisplayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(ss);
            c.translate(ss.getWidth() / 2, ss.getHeight() / 2);
            c.rotate(degrees);
            c.translate(-dims[0] / 2, -dims[1] / 2);
            c.drawBitmap(mScreenBitmap, 0, 0, null);
            // Detaches the canvas from ss before ss replaces the captured bitmap.
            c.setBitmap(null);
            mScreenBitmap = ss;
        }
        // Nothing to save if the screenshot failed
        if (mScreenBitmap == null) {
            return;
        }
        // Optimizations
        mScreenBitmap.setHasAlpha(false);
        mScreenBitmap.prepareToDraw();

        try {
            // path and name are joined without a separator, so path must end with one: /sdcard/
            // plus shot.png gives /sdcard/shot.png, while /sdcard gives /sdcardshot.png. A missing
            // parent directory makes createNewFile throw, and that exception is only printed.
            File todirectory = new File(path+name);
            if(!todirectory.exists())
                todirectory.createNewFile();

            FileOutputStream fos =new FileOutputStream(todirectory);

            // PNG is lossless, so the encoder ignores the quality argument 70. The stream is
            // flushed only when compression reports success.
            if (mScreenBitmap.compress(Bitmap.CompressFormat.PNG, 70, fos)) {
                fos.flush();
            }
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPreviewDegree(Context context){

        // Maps the display rotation to a preview angle. ROTATION_0 gives 90, ROTATION_90 gives 0,
        // ROTATION_180 gives 270, ROTATION_270 gives 180, and any other value leaves 0.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }
        return degree;
    }


/******************* These method use for logcat adb file *********************/
    public LogcatFileManager getLogcatInterface(){
        return LogcatFileManager.getInstance();
    }


    public void smdtGetSystemLogcat (String logPath){
        new SystemLogcat().setupTimer(logPath);
    }

    public WifiUtils getWifiInterface(Context context){
        // Each call builds a new WifiUtils around the given context.
        return new WifiUtils(context);
    }

    /**
     * Indexes 3 through 16 are passed unchanged to setControl with j, ignoring the native result,
     * and the method then returns -2. Any other index returns -1 without a native call.
     */
    public int smdtSetControl(int i,int j) {

        if (i==3){
            setControl(3,j);
        }
        else if (i==4){
            setControl(4,j);
        }
        else if (i==5){
            setControl(5,j);
        }
        else if (i==6){
            setControl(6,j);
        }
        else if (i==7){
            setControl(7,j);
        }
        else if (i==8){
            setControl(8,j);
        }
        else if (i==9){
            setControl(9,j);
        }
        else if (i==10){
            setControl(10,j);
        }
        else if (i==11){
            setControl(11,j);
        }
        else if (i==12){
            setControl(12,j);
        }
        else if (i==13){
            setControl(13,j);
        }
        else if (i==14){
            setControl(14,j);
        }
        else if (i==15){
            setControl(15,j);
        }
        else if (i==16){
            setControl(16,j);
        }
        else{
            return -1;
        }
        return -2;
    }

    public int smdtSetUsbPower(int type,int num,int values) {
        // Logs all three arguments before the native call, whose result is returned unchanged.
        Log.i(TAG, "SmdtManager.java==smdtSetUsbPower type:" + type +", num:"+num +", values:"+values);
        return setUSBPower(type,num,values);
    }

    public void smdtSetEthernetState(boolean state){
        // The manager is looked up on every call. A null manager is only logged, so the request is
        // dropped without any signal to the caller.
        ethernetManager = EthernetManager.getInstance();
        if(ethernetManager == null)
        {
            Log.i("smdtSetEthernetState==","null");
        }else
            ethernetManager.setEnabled(state);
    }

    public boolean smdtGetEthernetState(){
        ethernetManager = EthernetManager.getInstance();
        // false covers both a missing manager and Ethernet being off.
        return ethernetManager != null && ethernetManager.isOn();
    }

    public int smdtSetLcdBackLight(int i) {
        // Only 1 and 0 reach the native call. The return echoes the requested state rather than
        // the native result, and any other value gives -1 without touching the backlight.
        if (i==1){
            setBackLight(1);
            return 1; //on
        }
        else if (i==0){
            setBackLight(0);
            return 0;//off
        }
        else
            return -1;
    }

    public int smdtGetLcdLightStatus() {
        return getLcdLight();
    }

    public int smdtSetTimingDelaySwitchMachine(char hh,char mm,char ss, char HH, char MM) {
        return TimingDelay(hh,mm,ss,HH,MM);
    }

    /**
     * All native methods are static and bound when first called. The library providing them must
     * already be loaded in the process, because this class loads none itself.
     */
    public static native int TimingDelay(char hh, char mm, char ss, char HH, char MM);

    public static native int setGpioValue(int gpio, int v);

    public static native int readGpioValue(int gpio);

    public static native int setUSBPower(int type, int num, int values);

    public static native int setControl(int i,int j);

    public static native int setBackLight(int i);

    public static native int getLcdLight();

    public static native int watchDogFeed();

    public static native int watchDogEnable(char timeout);

    public static native byte[] readEeprom(int eepromid, int reg, int bytenum, int pagenum);

    public static native int writeEeprom(int eepromid, int reg, int bytenum, int pagenum, byte[] wbytes);

    public int smdtReadGpioValue(int gpio) {
        // Only Exception subclasses become -1. An UnsatisfiedLinkError is an Error and propagates
        // to the caller.
        try {
            return readGpioValue(gpio);
        } catch (Exception e) {
            Log.e(TAG, "[getValue] Exception:" + e.toString());
            return -1;
        }
    }

    public int smdtSetGpioValue(int gpio, boolean status) {
        // Passes true as 1 and false as 0. As in smdtReadGpioValue, only Exception subclasses are
        // turned into -1.
        int v = (status) ? 1 : 0;
        try {
            return setGpioValue(gpio, v);
        } catch (Exception e) {
            Log.e(TAG, "[setValue] Exception:" + e.toString());
        }
        return -1;
    }
}
