package com.quarirex.sonitrol.keypadcontroller;

// Miscellaneous util functions, shared through one instance
public class Utils
{
    private static final Utils instance = new Utils();

    private Utils()
    {
    }

    public static Utils getInstance()
    {
        return instance;
    }

    // Sleeps the calling thread for the given number of milliseconds
    public void Sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
