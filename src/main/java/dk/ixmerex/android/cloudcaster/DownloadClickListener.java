/*
 * Starts a system download of the media the player fragment holds. The media's content id is
 * parsed as the URI to fetch, and the file is saved in the public Downloads directory under the
 * media's title metadata. Nothing happens when there is no media or no content id, and any failure
 * is logged and reported with a toast.
 */
package dk.ixmerex.android.cloudcaster;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import dk.ixmerex.android.cloudcaster.helpers.Notifier;
import dk.ixmerex.android.util.AppLog;

class DownloadClickListener implements View.OnClickListener {

    final PlayerFragment fragment;

    DownloadClickListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            if (fragment.castMedia != null && fragment.castMedia.getContentId() != null) {
                DownloadManager downloadManager = (DownloadManager) fragment.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fragment.castMedia.getContentId()));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        fragment.castMedia.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"));
                // enqueue only queues the request, so the toast confirms that the download was
                // queued, not that it finished.
                downloadManager.enqueue(request);
                Notifier.showToast(fragment.getActivity(), R.string.downloading);
            }
        } catch (Exception e) {
            AppLog.error("PlayerFragment", "Error initiating download", e);
            Notifier.showToast(fragment.getActivity(), R.string.err_file_not_downloaded);
        }
    }
}
