/*
 * Wraps one page of a SkyDrive listing: the entries in data and the paging link to the next page.
 */
package dk.ixmerex.android.providers.api.skydrive.json.model;

public class SkyDriveFileWrapper 
{
    SkyDriveFile[]      data;
    SkyDrivePaging      paging;

    public SkyDriveFile[] getData() {
    	return data;
    }
    
    public SkyDrivePaging getPaging() {
    	return paging;
    }
}
