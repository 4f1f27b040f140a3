/*
 * Builds fixed spinner adapters for protocol choices; each item's id equals its array position, so
 * a selected position maps directly to its id.
 */
package dk.ixmerex.android.util;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SpinnerAdapters {

 // Create adapter with enums for protocol
 public static ArrayAdapter<SpinnerItem> createProtocolAdapter(Context context, int layoutResource) {
	 SpinnerItem[] items = new SpinnerItem[3];
	 // Ids 0 to 2 map to FTP, FTPES and FTPS in that order.
	 items[0] = new SpinnerItem(0, "FTP", null);
	 items[1] = new SpinnerItem(1, "FTPES", null);
	 items[2] = new SpinnerItem(2, "FTPS", null);
	 ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(context, layoutResource, items);
     // The closed spinner uses the caller's layoutResource, while the open list uses the platform
     // dropdown row.
     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     return adapter;
 }
 
 // Create adapter with enums for http
 public static ArrayAdapter<SpinnerItem>  createHttpAdapter(Context context, int layoutResource) {
	 SpinnerItem[] items = new SpinnerItem[2];
	 items[0] = new SpinnerItem(0, "HTTP", null);
	 items[1] = new SpinnerItem(1, "HTTPS", null);
	 ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem> (context, layoutResource, items);
     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     return adapter;
 }
}
