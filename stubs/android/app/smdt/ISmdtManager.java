/*
 * Stand-in for the SMDT board's "smdt" system service interface, in the shape that AIDL gives it.
 * It declares only the methods that SmdtManager calls; SmdtService implements it here.
 */
package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface ISmdtManager extends IInterface
{
    void shutdown() throws RemoteException;
    String getMCUVersion() throws RemoteException;
    void smdtSilentInstall(String packagename) throws RemoteException;
    String getRunningMemory() throws RemoteException;
    String getInternalStorageMemory() throws RemoteException;
    String getUartPath(String number) throws RemoteException;
    void setVolumeStates(int millivolt) throws RemoteException;
    String smdtGetSDcardPath() throws RemoteException;
    String smdtGetUSBPath(int index) throws RemoteException;
    String getFormattedKernelVersion() throws RemoteException;
    void reboot(String reason) throws RemoteException;
    int setUSBEnable(int status) throws RemoteException;
    void setPowerOffOnAlarm(String time, String flag) throws RemoteException;
    void smdtSetPowerOffOnAlarm(String powerOn, String powerOff, String onOff) throws RemoteException;
    void setEthIPAddress(String ipaddress, String netmask, String gateway, String dns) throws RemoteException;
    void execSuCmd(String command) throws RemoteException;
    String getAndroidBoardType() throws RemoteException;
    void setRotation(String deg) throws RemoteException;
    String getCurrentNetType() throws RemoteException;
    String[] getSerialPorts() throws RemoteException;
    ParcelFileDescriptor openSerialPort(String path) throws RemoteException;

    abstract class Stub extends Binder implements ISmdtManager
    {
        private static final String DESCRIPTOR = "android.app.smdt.ISmdtManager";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        // Finds the service's interface on a binder of this process, as AIDL's asInterface does
        public static ISmdtManager asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // AIDL-generated asInterface wraps a binder from another process in a proxy. Here such
            // a binder gives null.
            return (iin instanceof ISmdtManager) ? (ISmdtManager) iin : null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
