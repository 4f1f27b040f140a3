package dk.ixmerex.android.providers.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLog {
	/**
	 * TAG name to use when writing to System log.
	 */
	private static String tag = "android-cloud-api";

	/**
	 * Minimum Android log priority
	 */
	public static int logLevel = Log.DEBUG;
	
	/**
	 * Java logger level
	 */
	public static Level javaLevel = Level.INFO;
	
	/**
	 * Java logger
	 */
	private static Logger logger = Logger.getLogger(tag);
	
	/**
	 * Parent handlers stay enabled, so records reach the root logger's handlers.
	 */
	static
	{
		logger.setUseParentHandlers(true);
		logger.setLevel(javaLevel);
	}
	
	/**
	 * Set the tag and recreate the logger
	 * 
	 * @param newTag
	 */
	public static void setTag(String newTag)
	{
		tag = newTag;
		logger = Logger.getLogger(tag);
		logger.setUseParentHandlers(true);
		logger.setLevel(AppLog.javaLevel);
	}
	
	/**
	 * Set Android log level
	 * 
	 * @param newLevel
	 */
	public static void setLogLevel(int newLevel)
	{
		logLevel = newLevel;
	}
	
	/**
	 * Set Java log level
	 * 
	 * @param level
	 */
	public static void setJavaLevel(Level level)
	{
		javaLevel = level;
		logger.setLevel(AppLog.javaLevel);
	}
	
	/**
	 * True if verbose logging is enabled
	 */
	public static boolean isVerbose()
	{
		// This is true only for Level.ALL. FINER or FINEST do not count as verbose.
		return AppLog.javaLevel == Level.ALL;
	}
	
	/**
	 * Log an error (java/android)
	 */
	public static void error(String tag, String message)
	{
		String msg = format(tag, message);
		logger.log(Level.SEVERE, msg);
		
		// Android priorities rise with severity (VERBOSE 2 up to ERROR 6). A message is written
		// when logLevel is at or below its priority.
		if (logLevel <= Log.ERROR)
			Log.e(AppLog.tag, msg);
	}
	
	/**
	 * Log an error with an exception (java/android)
	 */
	public static void error(String tag, String message, Throwable ex)
	{
		String msg = formatWithThrowable(tag, message, ex);
		logger.log(Level.SEVERE, msg);
		
		if (logLevel <= Log.ERROR)
			Log.e(AppLog.tag, msg);
	}
	
	/**
	 * Log a warning (java/android)
	 */
	public static void warn(String tag, String message)
	{
		String msg = format(tag, message);
		logger.log(Level.WARNING, msg);
		
		if (logLevel <= Log.WARN)
			Log.w(AppLog.tag, msg);
	}
	

	/**
	 * Log debug info (java/android)
	 */
	public static void debug(String tag, String message)
	{
		String msg = format(tag, message);
		// At the default javaLevel of INFO, the Java logger drops debug and verbose records.
		logger.log(Level.FINE, msg);
		
		if (logLevel <= Log.DEBUG)
			Log.d(AppLog.tag, msg);
	}
	
	/**
	 * Log debug info with an exception (java/android)
	 */
	public static void debug(String tag, String message, Throwable ex)
	{
		String msg = formatWithThrowable(tag, message, ex);
		logger.log(Level.FINE, msg);
		
		if (logLevel <= Log.DEBUG)
			Log.d(AppLog.tag, msg);
	}
	
	/**
	 * Log verbose info (java/android)
	 */
	public static void verbose(String tag, String message)
	{
		String msg = format(tag, message);
		logger.log(Level.FINER, msg);
		
		if (logLevel <= Log.VERBOSE)
			Log.v(AppLog.tag, msg);
	}

	/**
	 * Get string representation of a stack trace, or an empty string for null.
	 */
	public static String stackTraceToString(Throwable ex)
	{
		if (ex == null)
			return "";
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		return sw.toString();
	}

	
	/*
	 * Prefix message with tag
	 */
	private final static String format(String tag, String msg) {
		return String.format("%s: %s", tag, msg);
	}

	private final static String formatWithThrowable(String tag, String msg, Throwable ex) {
		// Produces "Tag: message", a newline, then the stack trace, or nothing after the newline
		// when ex is null.
		return String.format("%s: %s\n%s", tag, msg, stackTraceToString(ex));
	}

	
}
