/*
 * Sends each app log message to two places: a java.util.logging Logger, which also writes to
 * rotating files once startFileLogging adds a handler, and Android's Log, tagged with the current
 * logger name. Each entry point prefixes the tag, adds a stack trace if given, and logs to the
 * Logger at a mapped level (error SEVERE, info INFO, debug FINE, verbose FINER) that LOG_LEVEL
 * filters. It logs to Android's Log only when LEVEL_THRESHOLD is at or below that Android
 * priority. The logger, name, levels and file handler are static state shared by all callers.
 */
package dk.ixmerex.android.util;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLog {
	private static String LOGGER_NAME = "dk.ixmerex.android.util";
	/**
	 * Android priority floor: at DEBUG, error, info and debug reach Log, but verbose does not,
	 * because VERBOSE ranks below DEBUG.
	 */
	public static int LEVEL_THRESHOLD = Log.DEBUG;
	/**
	 * At INFO, the FINE and FINER records from debug and verbose are dropped by the Logger and
	 * never reach the file.
	 */
	public static Level LOG_LEVEL = Level.INFO;
	private static Logger logger = Logger.getLogger(LOGGER_NAME);
	private static FileHandler fileHandler;
	
	static {
		logger.setUseParentHandlers(true);
		logger.setLevel(LOG_LEVEL);
	};
	
	/**
	 * Switches to the logger of the new name and gives it the same settings; the new name is also
	 * the Android Log tag from now on.
	 */
	public static void setLoggerName(String loggerName) {
		LOGGER_NAME  = loggerName;
		logger = Logger.getLogger(LOGGER_NAME);
		logger.setUseParentHandlers(true);
		logger.setLevel(LOG_LEVEL);		
	}
	
	public static void setLevelThreshold(int levelThreshold) {
		LEVEL_THRESHOLD = levelThreshold;		
	}
	
	public static void setLogLevel(Level level) {
		LOG_LEVEL = level;
		logger.setLevel(LOG_LEVEL);
	}
	
	/**
	 * Callers use this to skip building verbose messages unless everything is being logged.
	 */
	public static boolean isLoggingAll() {
		return LOG_LEVEL == Level.ALL;
	}
	
	/**
	 * Closes any earlier file first, then writes up to 10 MB per file over two rotating files,
	 * appending to existing ones. Returns false and reports to Android Log if the file cannot be
	 * opened.
	 */
	public static boolean startFileLogging(String fileName) {
		stopFileLogging();
		try {
			fileHandler = new FileHandler(fileName, 10*1024*1024, 2, true);
			if (fileHandler != null)  {
				fileHandler.setFormatter(new LogRecordFormatter());
				logger.addHandler(fileHandler);
				logger.info("Started collecting logs.");
				return true;
			}
		}
		catch (IOException e) {
            Log.e("Log", e.getMessage());
            e.printStackTrace();
		}
		return false;				
	}
	
	public static void stopFileLogging() {	
		if (fileHandler != null) {
			// Logged before the handler is detached so that this line still reaches the file.
			logger.info("Stopped collecting logs.");
			logger.removeHandler(fileHandler);	
			fileHandler.flush();
			fileHandler.close();
		}			
	}
	
	public static void error(String tag, String message) {
		String completeMessage = formatMessage(tag, message);
		logger.log(Level.SEVERE, completeMessage);
		if (LEVEL_THRESHOLD <= Log.ERROR) {
			Log.e(LOGGER_NAME, completeMessage);
		}
	}
	
	public static void error(String tag, String message, Throwable throwable) {
		String completeMessage = formatMessageWithThrowable(tag, message, throwable);
		logger.log(Level.SEVERE, completeMessage);
		if (LEVEL_THRESHOLD <= Log.ERROR) {
			Log.e(LOGGER_NAME, completeMessage);
		}
	}
	
	public static void info(String tag, String message) {
		String completeMessage = formatMessage(tag, message);
		logger.log(Level.INFO, completeMessage);
		if (LEVEL_THRESHOLD <= Log.INFO) {
			Log.i(LOGGER_NAME, completeMessage);
		}
	}
	
	public static void debug(String tag, String message) {
		String completeMessage = formatMessage(tag, message);
		logger.log(Level.FINE, completeMessage);
		if (LEVEL_THRESHOLD <= Log.DEBUG) {	
			Log.d(LOGGER_NAME, completeMessage);
		}
	}
	
	public static void debug(String tag, String message, Throwable throwable) {
		String completeMessage = formatMessageWithThrowable(tag, message, throwable);
		logger.log(Level.FINE, completeMessage);
		if (LEVEL_THRESHOLD <= Log.DEBUG) {
			Log.d(LOGGER_NAME, completeMessage);
		}
	}
	
	public static void verbose(String tag, String message) {
		String completeMessage = formatMessage(tag, message);
		logger.log(Level.FINER, completeMessage);
		if (LEVEL_THRESHOLD <= Log.VERBOSE) {
			Log.v(LOGGER_NAME, completeMessage);
		}
	}

	/**
	 * A null throwable gives an empty string, so formatMessageWithThrowable then yields the
	 * message followed by a bare newline.
	 */
	public static String stackTraceToString(Throwable throwable) {
		if (throwable == null) return "";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		return sw.toString();
	}

	private static final String formatMessage(String tag, String message) {
		return String.format("%s: %s", tag, message);
	}

	private static final String formatMessageWithThrowable(String tag, String message, Throwable throwable) {
		return String.format("%s: %s\n%s", tag, message, stackTraceToString(throwable));
	}
}
