/*
 * Stand-in for the SMDT board's "smdt" system service, which the board registers at boot. What it
 * is told to set it keeps; what it is asked it answers from that or from this machine. Shutdown,
 * reboot, install and su commands are only logged. The start command and the tests register it
 * with ShadowServiceManager.addBinderService("smdt", ISmdtManager.class, new SmdtService()).
 */
package android.app.smdt;

import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmdtService extends ISmdtManager.Stub
{
    private static final String TAG = "SmdtService";

    int volumeStates;
    int usbEnabled = 1;
    String powerOffOnAlarm;
    String timingSwitch;
    String ethAddress;
    String rotation = "0";

    @Override
    public void shutdown()
    {
        Log.i(TAG, "shutdown requested");
    }

    @Override
    public String getMCUVersion()
    {
        return Build.BOOTLOADER;
    }

    @Override
    public void smdtSilentInstall(String packagename)
    {
        Log.i(TAG, "silent install requested: " + packagename);
    }

    // The first line of /proc/meminfo, the total memory
    @Override
    public String getRunningMemory()
    {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo")))
        {
            return reader.readLine().replace("MemTotal:", "").trim();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public String getInternalStorageMemory()
    {
        return String.valueOf(new File("/").getTotalSpace());
    }

    @Override
    public String getUartPath(String number)
    {
        return "/dev/ttyS" + number;
    }

    @Override
    public void setVolumeStates(int millivolt)
    {
        volumeStates = millivolt;
    }

    @Override
    public String smdtGetSDcardPath()
    {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    public String smdtGetUSBPath(int index)
    {
        return "/mnt/usbhost" + index;
    }

    @Override
    public String getFormattedKernelVersion()
    {
        return System.getProperty("os.version");
    }

    @Override
    public void reboot(String reason)
    {
        Log.i(TAG, "reboot requested: " + reason);
    }

    @Override
    public int setUSBEnable(int status)
    {
        usbEnabled = status;
        return 0;
    }

    @Override
    public void setPowerOffOnAlarm(String time, String flag)
    {
        powerOffOnAlarm = time + " " + flag;
    }

    @Override
    public void smdtSetPowerOffOnAlarm(String powerOn, String powerOff, String onOff)
    {
        timingSwitch = powerOn + " " + powerOff + " " + onOff;
    }

    @Override
    public void setEthIPAddress(String ipaddress, String netmask, String gateway, String dns)
    {
        ethAddress = ipaddress + "/" + netmask + " gw " + gateway + " dns " + dns;
    }

    @Override
    public void execSuCmd(String command)
    {
        Log.i(TAG, "su command requested: " + command);
    }

    @Override
    public String getAndroidBoardType()
    {
        return Build.BOARD;
    }

    @Override
    public void setRotation(String deg)
    {
        rotation = deg;
    }

    // The name of the first network interface that is up, other than loopback
    @Override
    public String getCurrentNetType()
    {
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (ni.isUp() && !ni.isLoopback())
                {
                    return ni.getName();
                }
            }
        }
        catch (SocketException e)
        {
            Log.e(TAG, "getCurrentNetType: " + e);
        }
        return null;
    }

    // The serial device files under /dev
    @Override
    public String[] getSerialPorts()
    {
        List<String> ports = new ArrayList<>();
        String[] names = new File("/dev").list();
        if (names != null)
        {
            for (String name : names)
            {
                if (name.startsWith("ttyS") || name.startsWith("ttyUSB") || name.startsWith("ttyACM"))
                {
                    ports.add("/dev/" + name);
                }
            }
        }
        Collections.sort(ports);
        return ports.toArray(new String[0]);
    }

    @Override
    public ParcelFileDescriptor openSerialPort(String path)
    {
        try
        {
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_WRITE);
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "Could not open " + path + ": " + e);
            return null;
        }
    }
}
