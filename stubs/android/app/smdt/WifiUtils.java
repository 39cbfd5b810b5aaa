/*
 * Stand-in for the SMDT board's Wi-Fi helper; SmdtManager only creates it for a context.
 */
package android.app.smdt;

import android.content.Context;

public class WifiUtils
{
    private final Context context;

    public WifiUtils(Context context)
    {
        this.context = context;
    }
}
