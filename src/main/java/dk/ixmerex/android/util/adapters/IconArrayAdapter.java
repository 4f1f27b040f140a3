/*
 * Shows IconListItem rows by letting ArrayAdapter build each view and set its text from toString,
 * which is the title. The adapter then finds the android.R.id.text1 TextView in that view and puts
 * the item's icon to the left of the text, 5 dp away. The row layout must therefore contain a
 * TextView with that id.
 */
package dk.ixmerex.android.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<IconListItem> {

	protected LayoutInflater inflater;
	protected Context context;
	protected int resourceId;
	protected int defaultResourceId;

	public IconArrayAdapter(Context context, int resource, List<IconListItem> items) {
		super(context, resource, items);
		this.context = context;
		this.resourceId = resource;
		this.inflater = LayoutInflater.from(context);
		this.defaultResourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		TextView textView = (TextView) view
				.findViewById(android.R.id.text1);

		IconListItem item = getItem(position);
		int icon = item.iconRes;
		// Only the left drawable is set; 0 leaves the other sides empty.
		textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		if (textView.getBackground() != null) {
			textView.getBackground().setCallback(null);
		}
		textView.setText(item.title);
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels and rounds by adding 0.5 before truncating; at density 1.5, 7.5
		// + 0.5 = 8 px.
		int dpAsPixels = (int) (5 * scale + 0.5f);
		textView.setCompoundDrawablePadding(dpAsPixels);

		return view;
	}
}
