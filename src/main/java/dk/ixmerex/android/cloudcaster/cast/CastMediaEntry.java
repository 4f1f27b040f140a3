/*
 * Pairs an account with a file and lazily resolves how that file is streamed to a cast device.
 * getServer builds a MediaServerSession once and caches it. It uses the provider's direct link
 * when one is returned; otherwise it uses a URL on the local media server, which it starts if
 * needed.
 */
package dk.ixmerex.android.cloudcaster.cast;

import android.os.Build;

import dk.ixmerex.android.cloudcaster.CloudCaster;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.AppUtils;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.cloudcaster.server.MediaServerHelper;
import dk.ixmerex.android.cloudcaster.server.MediaServerService;
import dk.ixmerex.android.cloudcaster.server.MediaServerSession;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.request.HttpRequestData;
import dk.ixmerex.android.util.DisplayUtils;
import dk.ixmerex.android.util.files.FileNameUtils;

public class CastMediaEntry {

  public final Account account;
  public final ProviderFile file;
  /**
   * Filled on the first successful getServer call and returned unchanged afterwards.
   */
  private MediaServerSession cachedServer = null;

  public CastMediaEntry(Account account, ProviderFile file) {
    this.account = account;
    this.file = file;
  }
  
  /**
   * An exception thrown before the session is assigned leaves the cache empty, so the next call
   * tries again.
   */
  public MediaServerSession getServer() throws Exception {
    if (cachedServer == null) {
      FileProvider fileProvider = ProviderFactory.getProvider(account);

      String contentType = FileNameUtils.getMimeType(file.getName());
      HttpRequestData streamData = null;
      // With no provider for the account, streamData stays null and the local media server path is
      // used.
      if (fileProvider != null) {
        fileProvider.isAvailable();
        streamData = fileProvider.getFileLink(file);
      }

      // A null account is treated as local storage when the provider name is looked up.
      String providerName = AppUtils.getProviderName(account == null ? AccountType.LocalStorage : account.getAccountType());

      if (streamData != null) {
        // use external URL for streaming if provider supports it
        cachedServer = new MediaServerSession(fileProvider, file, streamData.method);
        cachedServer.setUrl(streamData.url);
        cachedServer.setName(providerName);
      } else {
        // use internal media server instead for streaming
        // create new streaming session
        cachedServer = new MediaServerSession(fileProvider, file, contentType);
        // The stream URL is keyed by the file's hashCode.
        cachedServer.setUrl(MediaServerHelper.createStreamUrl(file.hashCode(), cachedServer));
        cachedServer.setName(Build.MODEL + "@" + DisplayUtils.getIpAddress(true)
            + " " + (file.isDeviceFile() ? "" : " (" + providerName + ")"));
        // The local server must be running for the generated URL to be reachable, so it is started
        // here if it is not already running.
        if (!MediaServerService.isRunning()) {
          MediaServerService.start(CloudCaster.getInstance());
        }
      }
    }
    return cachedServer;
  }
}
