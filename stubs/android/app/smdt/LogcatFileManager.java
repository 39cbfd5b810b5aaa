/*
 * Stand-in for the SMDT board's logcat file manager; SmdtManager only hands out its one instance.
 */
package android.app.smdt;

public class LogcatFileManager
{
    private static final LogcatFileManager instance = new LogcatFileManager();

    public static LogcatFileManager getInstance()
    {
        return instance;
    }
}
