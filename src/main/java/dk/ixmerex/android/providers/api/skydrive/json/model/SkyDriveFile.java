/*
 * Holds one file or folder entry from the SkyDrive JSON listing, read through getters. Some
 * getters keep the JSON field names with underscores, so they match the field names.
 */
package dk.ixmerex.android.providers.api.skydrive.json.model;

import java.util.Date;

public class SkyDriveFile 
{
    String    id;
    String    title;
    String    name;
    String    description;
    /**
     * Unlike the Drive model, the timestamps are Date fields, so whatever fills this object must
     * convert the JSON text to dates.
     */
    Date      updated_time;
    Date      created_time;

    /**
     * Primitive counters and flags read as 0 or false when the JSON omits them.
     */
    long      size;
    long      comments_count;
    boolean   comments_enabled;
    String    picture;
    String    downloadUrl; 
    String    md5Checksum;
    String    type;
    String    mimeType;
    String    link;
    String    source;

    public String getName() {
    	return name;
    }
    
    public String getId()
    {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription()
    {
        return description;
    }
    
    public String getSource() {
        return source;
    }
    
    public String getLink() {
    	return link;
    }
    
    public String getTitle() {
    	return title;
    }
    
    public String getMimeType() {
    	return mimeType;
    }
    
    public String getMd5Checksum()
    {
        return md5Checksum;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }
    
    public String getPicture() {
    	return picture;
    }
    
    public boolean isComments_enabled() {
    	return comments_enabled;
    }
    
    public long getComments_count() {
    	return comments_count;
    }

    public long getSize() {
        return size;
    }

    public Date getUpdated_time(){
        return updated_time;
    }

    public Date getCreated_time() {
        return created_time;
    }
}
