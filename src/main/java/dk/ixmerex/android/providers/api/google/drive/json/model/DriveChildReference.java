/*
 * Holds one child entry of a Drive listing: its id plus links to the entry itself and to the
 * child, exposed only through getters.
 */
package dk.ixmerex.android.providers.api.google.drive.json.model;

public class DriveChildReference 
{
    String              id;
    String              selfLink;
    String              childLink;

    public String getId()
    {
        return id;
    }

    public String getSelfLink()
    {
        return selfLink;
    }

    public String getChildLink()
    {
        return childLink;
    }
}
