/*
 * Holds the entries array of a file listing, read through getEntries.
 */
package dk.ixmerex.android.providers.api.box.json.model;

public class BoxFileList
{
    BoxFile[] entries;

    public BoxFile[] getEntries()
    {
        return entries;
    }
}
