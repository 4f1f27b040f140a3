/*
 * Formats each record as one CRLF-terminated line holding the level and logger name, sequence
 * number, default-locale date and time, and the message text as stored, with no parameter
 * substitution.
 */
package dk.ixmerex.android.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class LogRecordFormatter extends Formatter {
	@SuppressLint("DefaultLocale")
	@Override
	public String format(LogRecord record) {
		DateFormat df = DateFormat.getDateTimeInstance();
		String time = df.format(new Date(record.getMillis()));
		return String.format("%s/%s %d %s %s\r\n",
							record.getLevel(),
							record.getLoggerName(),
							record.getSequenceNumber(),
							time,
							record.getMessage());
	}
}
