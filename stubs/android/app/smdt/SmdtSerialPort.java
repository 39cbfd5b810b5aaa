/*
 * Stand-in for the SMDT board's serial port class: it keeps the opened port's descriptor and
 * baud rate. The board's JNI library that sets up the line is not here.
 */
package android.app.smdt;

import android.os.ParcelFileDescriptor;

public class SmdtSerialPort
{
    private final String path;
    private ParcelFileDescriptor descriptor;
    private int baudrate;

    public SmdtSerialPort(String path)
    {
        this.path = path;
    }

    public void open(ParcelFileDescriptor pfd, int baudrate)
    {
        this.descriptor = pfd;
        this.baudrate = baudrate;
    }
}
