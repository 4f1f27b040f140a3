/*
 * Sends the user to an update for a package, choosing the route from the store that
 * AppStoreProvider reports: a store page intent, a background download through UpdateDownloader,
 * or the browser helper. It returns true when the update route was started, and false when nothing
 * can open the page or a step throws.
 */
package dk.ixmerex.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

public class AppUpdater {
	@SuppressLint({"WorldWriteableFiles", "WorldReadableFiles"})
	public static boolean startUpdate(Context context, String packageName, String downloadUrl) {
		try {
			//Start market activity
			Intent intent = null;
			switch(AppStoreProvider.getStore())
			{
				case GooglePlay:
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
					break;
				case AmazonAppStore:
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
					break;
				// DirectSale reports success as soon as the thread starts; how the download ends
				// is only logged inside UpdateDownloader.
				case DirectSale:
					Thread downloadThread = new Thread(null, new UpdateDownloader(downloadUrl, context), "Update_app");
					downloadThread.start();
					Toast.makeText(context, context.getText(StringResourceIds.downloading_update), Toast.LENGTH_LONG).show();
					return true;
				// AndroidPit and any other store land here and return the browser helper's result.
				default:
					return IntentHelper.openInBrowser(context, "http://www.vendor.example");
			}

			if (intent != null) {
				// Required when starting an activity from a context that is not an activity, such
				// as the application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PackageManager pm = context.getPackageManager();
				// Checks first that some activity can handle the URI; with none, the method
				// returns false instead of failing in startActivity.
				List<ResolveInfo> l = pm.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
				if(l != null && l.size() > 0)
				{
					context.startActivity(intent);
					if (AppLog.isLoggingAll())
					{
						AppLog.verbose("UpdateHelper","Launched update activity for package: " + packageName);
					}
						return true;
				}
			}
		}
		catch(Exception ex)
		{
			AppLog.error("UpdateHelper","Error starting update activity for package: " + packageName, ex);
		}
		return false;
	}
}
