/*
 * Holds the link to the next listing page, if the response includes one.
 */
package dk.ixmerex.android.providers.api.skydrive.json.model;

public class SkyDrivePaging 
{
    String         next;
    
    public String getNext() {
    	return next;
    }
}
