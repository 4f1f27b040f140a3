/*
 * Common contract for storage back ends: browsing from a root folder, resolving files, opening
 * streams, links and quota, plus configuration and connection checks. retain and release count
 * users so that an implementation can close its connection when the last user releases, as
 * ProviderBase does.
 */
package dk.ixmerex.android.providers;

import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.request.HttpRequestData;

import java.io.InputStream;
import java.util.List;

public interface FileProvider {

	boolean isAvailable();
	void retain();
	void release();
    RemoteFileInfo getQuota(boolean refresh) throws Exception;
    ProviderFile getRootFolder();
    ProviderFile getChildFile(ProviderFile parent, String filename) throws Exception;
    ProviderFile getFileByPath(String path, boolean isDirectory) throws Exception;
    InputStream openInputStream(ProviderFile file) throws Exception;
    InputStream openInputStreamAt(ProviderFile file, long position)  throws Exception;
    List<ProviderFile> listFiles(ProviderFile folder, boolean directoriesOnly) throws Exception;
    boolean supportsFeature(FileTransferOption option);
    HttpRequestData getFileLink(ProviderFile file) throws Exception;
    AccountConfig getAccountConfig();
	String getFileUrl(ProviderFile file);
    boolean isConfigComplete();
    boolean testConnection() throws Exception;
}
