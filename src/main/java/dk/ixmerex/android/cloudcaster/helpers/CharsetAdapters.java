/*
 * Builds a spinner adapter that lists every TextEncoding in enum order. Each encoding is wrapped
 * in a SpinnerItem that carries its code as id, its toString text as label, and the enum value
 * itself.
 */
package dk.ixmerex.android.cloudcaster.helpers;

import android.content.Context;
import android.widget.ArrayAdapter;

import dk.ixmerex.android.cloudcaster.R;
import dk.ixmerex.android.providers.enums.TextEncoding;
import dk.ixmerex.android.util.SpinnerItem;

public class CharsetAdapters {

	// Adapter with the text encodings; an item's id is the encoding's code
	public static ArrayAdapter<SpinnerItem> createAdapter(Context context) {
		TextEncoding[] encodings = TextEncoding.values();
		SpinnerItem[] items = new SpinnerItem[encodings.length];
		for (int i = 0; i < encodings.length; i++) {
			items[i] = new SpinnerItem(encodings[i].getCode(), encodings[i].toString(), encodings[i]);
		}
		ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(context, R.layout.custom_spinner, items);
		// The closed spinner uses the app's layout, and the open list uses the platform's standard
		// dropdown row.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
