/*
 * Stand-in for the SMDT board's system logcat saver: it records where the log is to go. The board
 * saves the system log there on a timer; this machine has no system log to save.
 */
package android.app.smdt;

import android.util.Log;

public class SystemLogcat
{
    private String logPath;

    public void setupTimer(String logPath)
    {
        this.logPath = logPath;
        Log.i("SystemLogcat", "system logcat to be saved to " + logPath);
    }
}
