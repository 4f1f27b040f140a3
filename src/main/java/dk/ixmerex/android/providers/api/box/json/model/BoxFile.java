/*
 * Model of one file entry, exposed through getters only. It has no setters or constructor, so its
 * fields are filled only by reflection-based deserialization or by code in its package. The two
 * timestamps are held as Date values, and size is a long.
 */
package dk.ixmerex.android.providers.api.box.json.model;

import java.util.Date;

public class BoxFile
{
    String id;
    String type;
    String name;
    String description;
    String sha1;
    long   size;
    Date   modified_at;
    Date   created_at;

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getSha1()
    {
        return sha1;
    }

    public long getSize()
    {
        return size;
    }

    public Date getModified_at()
    {
        return modified_at;
    }

    public Date getCreated_at()
    {
        return created_at;
    }
}
