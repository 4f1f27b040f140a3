/*
 * Holds the metadata of one Drive file as plain fields filled from JSON and exposed through
 * getters. It covers identity, links for download, export and thumbnail, checksum, size and
 * timestamps.
 */
package dk.ixmerex.android.providers.api.google.drive.json.model;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class DriveFile 
{
    String id;
    String etag;
    String selfLink;
    String webContentLink;
    String thumbnailLink;
    String title;
    String mimeType;
    String description;
    String md5Checksum;
    String downloadUrl;
    /**
     * A primitive long, so it reads as 0 when the JSON carries no size, as it can for folders.
     */
    long   fileSize;
    /**
     * Both dates stay as the raw strings received; nothing here parses them, so callers must
     * convert them.
     */
    String modifiedDate;
    String createdDate;

    /**
     * Starts as an empty map, so getExportLinks returns an empty map rather than null when nothing
     * replaces it.
     */
    @SuppressLint("UseSparseArrays")
    Map<String, String> exportLinks = new HashMap<String, String>();

    public String getId()
    {
        return id;
    }

    public String getEtag()
    {
        return etag;
    }

    public String getSelfLink()
    {
        return selfLink;
    }

    public String getWebContentLink()
    {
        return webContentLink;
    }

    public String getThumbnailLink()
    {
        return thumbnailLink;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getDescription()
    {
        return description;
    }

    public String getMd5Checksum()
    {
        return md5Checksum;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    /**
     * Returns the live map held by this object, so changes a caller makes to it show up here.
     */
    public Map<String, String> getExportLinks()
    {
        return exportLinks;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
