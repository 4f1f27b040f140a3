/*
 * Holds one page of a Drive file listing as plain fields filled from JSON. items holds the files
 * on this page, and nextPageToken and nextLink lead to the following page.
 */
package dk.ixmerex.android.providers.api.google.drive.json.model;

public class DriveFileList
{
    String                  etag;
    String                  nextPageToken;
    String                  selfLink;
    String                  nextLink;
    DriveFile[]   items;

    public String getEtag()
    {
        return etag;
    }

    public String getSelfLink()
    {
        return selfLink;
    }

    public String getNextPageToken()
    {
        return nextPageToken;
    }

    public String getNextLink()
    {
        return nextLink;
    }

    public DriveFile[] getItems()
    {
        return items;
    }
}
