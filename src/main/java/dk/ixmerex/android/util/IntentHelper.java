/*
 * Launches other apps through intents: an app store page, a web page, an email draft, and viewing
 * or sharing a local file. Each method builds an intent, starts it from the given context and
 * returns true. Any exception is logged through AppLog.error and the method returns false. Success
 * messages are written only when AppLog.isLoggingAll() is true. File methods take the MIME type
 * from the file name and the data URI from the file path.
 */
package dk.ixmerex.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import dk.ixmerex.android.util.files.FileNameUtils;

import java.io.File;
import java.util.List;

public class IntentHelper {
	/**
	 * The store comes from AppStoreProvider.getStore(): Google Play gets a market URI and Amazon
	 * gets a web URL. Any other store opens a fixed web page instead. Returns false when no
	 * activity can handle the store intent.
	 */
	public static boolean openInAppStore(Context context, String packageName){
		try {
			Intent intent = null;
			
			AppStore storeType = AppStoreProvider.getStore();
			switch (storeType) {
			case GooglePlay:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ packageName));					
				break;
			case AmazonAppStore:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
				break;
			default:
				return openInBrowser(context, "http://www.appmaker.example");
			}
			if (intent != null) {
				// Required when the context is not an Activity, since starting an activity outside
				// an activity task needs a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> resolveInfo =
						packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (resolveInfo != null && resolveInfo.size() > 0) {
					context.startActivity(intent);
					if (AppLog.isLoggingAll()) {
						AppLog.verbose("IntentHelper", "Launched App store activity for package: "
								+ packageName);
					}
					return true;
				}
			}
		} catch (Exception e) {
			AppLog.error("IntentHelper", "Error starting App store activity for package: "
					+ packageName, e);
		}
		return false;
	}
	
	/**
	 * No resolve check is made here, so a missing browser shows up as an exception, which is
	 * logged and returns false.
	 */
	public static boolean openInBrowser(Context context, String uri) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
			if (AppLog.isLoggingAll()) {
				AppLog.verbose("IntentHelper", "Launched webbrowser acitivty for url: " + uri);
			}
			return true;
		} catch (Exception e) {
			AppLog.error("IntentHelper", "Error starting webbrowser activity for url: " + uri, e);
		}
		return false;
	}
	
	public static boolean sendEmail(Context context, String[] emails, String subject,
			String content, Uri attachment) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);				
			// This MIME type narrows the handlers to mail apps.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, content);
			if (attachment != null) {
				emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
			}			
			context.startActivity(emailIntent);		
			// True only means the intent was started, not that the mail was sent.
			return true;				
        } catch (Exception e) {
        	AppLog.error("IntentHelper", "Error sending email", e);
        }
		return false;
	}
	
	/**
	 * With openInSeparateApp true, the direct lookup is skipped and the chooser is always shown.
	 * Otherwise the file opens straight in a matching app when one exists.
	 */
	public static boolean openFile(Context context, String filePath, String fileName,
			boolean openInSeparateApp) {
		try {
			// Falls back to the chooser when no activity handles the file directly
			boolean useChooser = true;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File cacheFile = new File(filePath);
			// The type comes from fileName while the data comes from filePath, so both must
			// describe the same file.
			String fileType = FileNameUtils.getMimeType(fileName);
			intent.setDataAndType(Uri.fromFile(cacheFile), fileType);			
			if (!openInSeparateApp) {
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> resolveInfo =
						packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (resolveInfo != null && resolveInfo.size() > 0) {
					context.startActivity(intent);
					if (AppLog.isLoggingAll()) {
						AppLog.verbose("IntentHelper", "Launched activity for file: " + filePath);
					}
					useChooser = false;
				}
			}
			if (useChooser) {
				context.startActivity(
						Intent.createChooser(intent, context.getString(StringResourceIds.choose_application)));
				if (AppLog.isLoggingAll()) {
					AppLog.verbose("IntentHelper", "Launched chooser for file: " + filePath);
				}
			}
			return true;
		} catch (Exception e) {
			AppLog.error("IntentHelper", "Error when opening file: " + filePath, e);
		}
		return false;
	}
	
	/**
	 * Always goes through a chooser titled with the share string.
	 */
	public static boolean shareFile(Context context, String filePath, String fileName) {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType(FileNameUtils.getMimeType(fileName));
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
			context.startActivity(Intent.createChooser(shareIntent, context.getString(StringResourceIds.share)));
			return true;
		} catch (Exception e) {
			AppLog.error("IntentHelper", "Error sharing item", e);
		}
		return false;
	}
}
