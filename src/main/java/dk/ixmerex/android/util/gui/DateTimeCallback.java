/*
 * Receives the millisecond value that DateTimeSetClickListener reads from the picker.
 */
package dk.ixmerex.android.util.gui;

public interface DateTimeCallback {
	void onDateTimeSet(long timeInMillis);
}
