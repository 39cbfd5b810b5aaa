/*
 * Stand-in for the SMDT board's android.net.ethernet.EthernetManager: one instance that keeps
 * whether Ethernet is switched on.
 */
package android.net.ethernet;

public class EthernetManager
{
    private static final EthernetManager instance = new EthernetManager();
    private boolean enabled = true;

    public static EthernetManager getInstance()
    {
        return instance;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isOn()
    {
        return enabled;
    }
}
