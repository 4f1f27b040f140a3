/*
 * Runnable that AppUpdater starts on its own thread for direct-sale updates. It streams the given
 * URL into update.apk in the app's files directory, then opens that file with the package
 * installer. Failures are logged, never thrown.
 */
package dk.ixmerex.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UpdateDownloader implements Runnable 
	{
		final String url;
		final Context context;
		UpdateDownloader(String url, Context context)
		{
			this.url = url;
			this.context = context;
		}

		@Override
		public void run() {
			HttpURLConnection c = null;
			FileOutputStream out = null;
			InputStream in = null;
			try {
				c = (HttpURLConnection) new URL(url).openConnection();
				// openFileOutput replaces any previous update.apk rather than appending to it.
				out = context.openFileOutput("update.apk", Context.MODE_WORLD_READABLE);
				in = new BufferedInputStream(c.getInputStream());
				byte[] buffer = new byte[8192];
				int len = 0;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
				// Closed before the install intent so all bytes are on disk; the second close in
				// the finally block is then harmless.
				out.close();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), "update.apk")), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				AppLog.error("UpdateHelper", "Error downloading/installing update", e);
			}
			finally {
				try { if (out != null) out.close(); } catch (Exception e) { }
				try { if (in != null) in.close(); } catch (Exception e) { }
				if (c != null) c.disconnect();
			}
		}
	}
