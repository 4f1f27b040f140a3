/*
 * Compound view that inflates its own layout, fills its ViewSwitcher with a date page then a time
 * page, and flips between them with two buttons, each disabled while its own page shows. Callers
 * set values with updateDate and updateTime, or reset to the current time, and read them back from
 * getDateTimeMillis as one epoch-millisecond value in the default time zone with seconds and
 * milliseconds zeroed. The inflated layouts must contain every ID looked up here.
 */
package dk.ixmerex.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import java.util.Calendar;

public class DateTimePicker extends RelativeLayout implements View.OnClickListener {

	private final ViewSwitcher viewSwitcher;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final Button switchToDate;
	private final Button switchToTime;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the inflated views become children of this layout and
		// findViewById below can reach them.
		inflater.inflate(LayoutResources.datetimepicker, this, true);

		// the switcher shows the date page first and the time page second
		viewSwitcher = (ViewSwitcher) findViewById(ViewIdResources.DateTimePickerVS);
		inflater.inflate(LayoutResources.datepicker, viewSwitcher, true);
		inflater.inflate(LayoutResources.timepicker, viewSwitcher, true);
		datePicker = (DatePicker) viewSwitcher.findViewById(ViewIdResources.DatePicker);
		timePicker = (TimePicker) viewSwitcher.findViewById(ViewIdResources.TimePicker);

		switchToDate = (Button) findViewById(ViewIdResources.SwitchToDate);
		switchToTime = (Button) findViewById(ViewIdResources.SwitchToTime);
		switchToDate.setOnClickListener(this);
		switchToTime.setOnClickListener(this);
		showPage(0);
	}

	@Override
	public void onClick(View v) {
		if (v == switchToTime) {
			showPage(1);
		} else if (v == switchToDate) {
			showPage(0);
		}
	}

	private void showPage(int page) {
		viewSwitcher.setDisplayedChild(page);
		// The button for the shown page is disabled: page 1 leaves only switchToDate enabled.
		switchToDate.setEnabled(page != 0);
		switchToTime.setEnabled(page == 0);
	}

	/**
	 * month is zero-based, as in Calendar.
	 */
	public void updateDate(int year, int month, int day) {
		datePicker.updateDate(year, month, day);
	}

	public void updateTime(int hour, int minute) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	public long getDateTimeMillis() {
		// commit values still being typed into the pickers' text fields
		datePicker.clearFocus();
		timePicker.clearFocus();
		Calendar calendar = Calendar.getInstance();
		// Example: hour 14 and minute 5 give 14:05:00.000 local time on the chosen day.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		// set leaves the milliseconds of the current time in place, so they are cleared here.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public void reset() {
		Calendar now = Calendar.getInstance();
		updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}
}
