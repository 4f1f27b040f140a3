/*
 * Static helpers used across the app. They switch between verbose logging with a log file and
 * normal logging, map an AccountType to a provider icon and display name, build a one-button alert
 * dialog, and hold a lazily created drawable cache. Each logging change is applied to both the
 * app's AppLog and the providers' AppLog, so the two follow the same levels. The icon and name
 * lookups use parallel switches with a local-storage fallback, and they resolve resources through
 * CloudCaster's application context.
 */
package dk.ixmerex.android.cloudcaster.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import dk.ixmerex.android.cloudcaster.AppInstance;
import dk.ixmerex.android.cloudcaster.CloudCaster;
import dk.ixmerex.android.cloudcaster.R;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.gui.ResourceDrawableCache;

import java.io.File;
import java.util.logging.Level;

public class AppUtils {

	public static final String TAG = "AppUtils";

	/**
	 * Created on the first call to getIconProvider and then kept for the life of the process; read
	 * only through that synchronized method.
	 */
	private static ResourceDrawableCache iconProvider = null;

	/**
	 * Turns verbose logging, to the system log and to a log file, on or off.
	 *
	 * @param context a context, or null for the application's
	 * @param enable true for verbose logging
	 * @return true when the requested state is in force (false when the log file could not be started)
	 */
	public static boolean enableLogging(Context context, boolean enable) {
		// Verbose mode: every level goes to the system log and to java.util.logging, for both
		// loggers.
		if (enable) {
			AppLog.setLevelThreshold(Log.VERBOSE);
			AppLog.setLogLevel(Level.ALL);
			dk.ixmerex.android.providers.util.AppLog.setLogLevel(Log.VERBOSE);
			dk.ixmerex.android.providers.util.AppLog.setJavaLevel(Level.ALL);

			// Both loggers share one name (AppInstance.configureLogging), so the file gets both
			if (AppLog.startFileLogging(getLogFile(context == null ? CloudCaster.getContext() : context))) {
				return true;
			}
			AppLog.error(TAG, "Could not start file logging");
			// On failure the method calls itself with false, which stops file logging and undoes
			// the verbose levels set above, and then reports false.
			enableLogging(context, false);
			return false;
		}

		// Stops the file before restoring normal levels; this branch always returns true.
		AppLog.stopFileLogging();
		// Debuggable builds keep verbose system-log output, and other builds show errors only;
		// Java logging drops to INFO in both cases.
		int threshold = AppInstance.debuggable ? Log.VERBOSE : Log.ERROR;
		AppLog.setLevelThreshold(threshold);
		AppLog.setLogLevel(Level.INFO);
		dk.ixmerex.android.providers.util.AppLog.setLogLevel(threshold);
		dk.ixmerex.android.providers.util.AppLog.setJavaLevel(Level.INFO);
		return true;
	}

	// The log file, in the app's external files folder when there is one
	private static String getLogFile(Context context) {
		// getExternalFilesDir(null) returns null when external storage is unavailable, hence the
		// fallback to the internal files folder.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// Makes sure the folder exists before the path is handed to startFileLogging.
		dir.mkdirs();
		return new File(dir, "cloudcaster.log").getAbsolutePath();
	}

	public static Drawable getProviderIcon(AccountType type) {
		// Loads the icon through the shared ResourceDrawableCache rather than straight from
		// resources.
		return getIconProvider().getDrawable(getProviderIconRes(type));
	}

	public static String getProviderName(AccountType type) {
		// Resolved with CloudCaster's application context, so the caller needs no context of its
		// own.
		return CloudCaster.getContext().getString(getProviderNameRes(type));
	}

	public static AlertDialog createAlertDialog(Context context, int titleRes, int messageRes, int buttonRes) {
		// With a null listener, pressing the button only closes the dialog; the dialog is returned
		// unshown, and the caller must call show().
		return new AlertDialog.Builder(context)
				.setTitle(titleRes)
				.setMessage(messageRes)
				.setPositiveButton(buttonRes, null)
				.create();
	}

	// Cached drawables for list and drawer icons
	public static synchronized ResourceDrawableCache getIconProvider() {
		// The method is synchronized, so two threads on first use cannot each create a separate
		// cache.
		if (iconProvider == null) {
			iconProvider = new ResourceDrawableCache(CloudCaster.getContext());
		}
		return iconProvider;
	}

	public static int getProviderIconRes(AccountType type) {
		// A null type throws NullPointerException, because switching on a null enum does. Types
		// without a case, such as LocalStorage, fall to the local icon.
		switch (type) {
			case Dropbox:
				return R.drawable.ic_provider_dropbox;
			case AmazonS3:
				return R.drawable.ic_provider_amazons3;
			case SMB:
				return R.drawable.ic_provider_smb;
			case FTP:
				return R.drawable.ic_provider_ftp;
			case SFTP:
				return R.drawable.ic_provider_sftp;
			case WebDAV:
				return R.drawable.ic_provider_webdav;
			case SugarSync:
				return R.drawable.ic_provider_sugarsync;
			case NetDocuments:
				return R.drawable.ic_provider_netdocuments;
			case BoxNET:
				return R.drawable.ic_provider_box;
			case UbuntuOne:
				return R.drawable.ic_provider_ubuntuone;
			case Picasa:
				return R.drawable.ic_provider_picasa;
			case GoogleDocs:
				return R.drawable.ic_provider_googledocs;
			case GoogleDrive:
				return R.drawable.ic_provider_googledrive;
			case Minus:
				return R.drawable.ic_provider_minus;
			case Rackspace:
				return R.drawable.ic_provider_rackspace;
			case SkyDrive:
				return R.drawable.ic_provider_skydrive;
			case DumpTruck:
				return R.drawable.ic_provider_dumptruck;
			case Copy:
				return R.drawable.ic_provider_copy;
			case Mega:
				return R.drawable.ic_provider_mega;
			case CloudMe:
				return R.drawable.ic_provider_cloudme;
			case Cubby:
				return R.drawable.ic_provider_cubby;
			case DigitalBucket:
				return R.drawable.ic_provider_digitalbucket;
			case GoDaddy:
				return R.drawable.ic_provider_godaddy;
			case HiDrive:
				return R.drawable.ic_provider_hidrive;
			case Huddle:
				return R.drawable.ic_provider_huddle;
			case LiveDrive:
				return R.drawable.ic_provider_livedrive;
			case MyDriveCh:
				return R.drawable.ic_provider_mydrivech;
			case WebDe:
				return R.drawable.ic_provider_webde;
			case YandexDisk:
				return R.drawable.ic_provider_yandexdisk;
			case OnDisk:
				return R.drawable.ic_provider_ondisk;
			case Bitcasa:
				return R.drawable.ic_provider_bitcasa;
			case MyKolab:
				return R.drawable.ic_provider_mykolab;
			case Storegate:
				return R.drawable.ic_provider_storegate;
			case OwnCloud:
				return R.drawable.ic_provider_owncloud;
			case Dlna:
				return R.drawable.ic_provider_dlna;
			default:
				return R.drawable.ic_provider_local;
		}
	}

	private static int getProviderNameRes(AccountType type) {
		// Has the same cases and fallback as getProviderIconRes; an account type needs a case in
		// both switches to get its own icon and its own name.
		switch (type) {
			case Dropbox:
				return R.string.provider_name_dropbox;
			case AmazonS3:
				return R.string.provider_name_amazons3;
			case SMB:
				return R.string.provider_name_smb;
			case FTP:
				return R.string.provider_name_ftp;
			case SFTP:
				return R.string.provider_name_sftp;
			case WebDAV:
				return R.string.provider_name_webdav;
			case SugarSync:
				return R.string.provider_name_sugarsync;
			case NetDocuments:
				return R.string.provider_name_netdocuments;
			case BoxNET:
				return R.string.provider_name_box;
			case UbuntuOne:
				return R.string.provider_name_ubuntuone;
			case Picasa:
				return R.string.provider_name_picasa;
			case GoogleDocs:
				return R.string.provider_name_googledocs;
			case GoogleDrive:
				return R.string.provider_name_googledrive;
			case Minus:
				return R.string.provider_name_minus;
			case Rackspace:
				return R.string.provider_name_rackspace;
			case SkyDrive:
				return R.string.provider_name_skydrive;
			case DumpTruck:
				return R.string.provider_name_dumptruck;
			case Copy:
				return R.string.provider_name_copy;
			case Mega:
				return R.string.provider_name_mega;
			case CloudMe:
				return R.string.provider_name_cloudme;
			case Cubby:
				return R.string.provider_name_cubby;
			case DigitalBucket:
				return R.string.provider_name_digitalbucket;
			case GoDaddy:
				return R.string.provider_name_godaddy;
			case HiDrive:
				return R.string.provider_name_hidrive;
			case Huddle:
				return R.string.provider_name_huddle;
			case LiveDrive:
				return R.string.provider_name_livedrive;
			case MyDriveCh:
				return R.string.provider_name_mydrivech;
			case WebDe:
				return R.string.provider_name_webde;
			case YandexDisk:
				return R.string.provider_name_yandexdisk;
			case OnDisk:
				return R.string.provider_name_ondisk;
			case Bitcasa:
				return R.string.provider_name_bitcasa;
			case MyKolab:
				return R.string.provider_name_mykolab;
			case Storegate:
				return R.string.provider_name_storegate;
			case OwnCloud:
				return R.string.provider_name_owncloud;
			case Dlna:
				return R.string.provider_name_dlna;
			default:
				return R.string.provider_name_local;
		}
	}
}
