/*
 * Account name and quota totals, filled by field name and read through getters.
 */
package dk.ixmerex.android.providers.api.google.drive.json.model;

public class DriveAbout
{
    String name;
    long   quotaBytesTotal;
    long   quotaBytesUsed;

    public String getName()
    {
        return name;
    }

    public long getQuotaBytesTotal()
    {
        return quotaBytesTotal;
    }

    public long getQuotaBytesUsed()
    {
        return quotaBytesUsed;
    }
}
