/*
 * Wraps an account's FileProvider and routes each call that names a file by that file's account
 * type. Files marked Dlna go to ProviderFactory.getDlnaProvider, which returns the server list
 * when the file has no bucket and otherwise the provider of the server whose UDN is the bucket.
 * Calls without a file go to the wrapped provider: availability, retain/release, quota, root
 * folder, path lookup, features, config and connection test. This lets a folder list step into
 * DLNA servers while the account's own provider keeps its settings and connection.
 */
package dk.ixmerex.android.cloudcaster.helpers;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.request.HttpRequestData;

import java.io.InputStream;
import java.util.List;

/**
 * The provider of an account as the browser sees it: calls on files of DLNA servers go to
 * the provider of their server, everything else to the account's provider.
 */
class DlnaDispatchProvider implements FileProvider {

	/**
	 * The account's provider; retain and release act only on it, never on the DLNA providers.
	 */
	final FileProvider provider;

	DlnaDispatchProvider(FileProvider provider) {
		this.provider = provider;
	}

	private FileProvider getProvider(ProviderFile file) {
		// A null file, or one of any other account type, falls through to the account's provider.
		if (file != null && file.getFileAccountType() == AccountType.Dlna) {
			return ProviderFactory.getDlnaProvider(file);
		}
		return provider;
	}

	@Override
	public boolean isAvailable() {
		return provider.isAvailable();
	}

	@Override
	public void retain() {
		provider.retain();
	}

	@Override
	public void release() {
		provider.release();
	}

	@Override
	public RemoteFileInfo getQuota(boolean useCache) throws Exception {
		return provider.getQuota(useCache);
	}

	@Override
	public ProviderFile getRootFolder() {
		return provider.getRootFolder();
	}

	@Override
	public ProviderFile getChildFile(ProviderFile parent, String filename) throws Exception {
		return getProvider(parent).getChildFile(parent, filename);
	}

	@Override
	public ProviderFile getFileByPath(String path, boolean useCache) throws Exception {
		// Always goes to the account's provider, even for a path inside a DLNA server, because a
		// path string carries no account type to route by.
		return provider.getFileByPath(path, useCache);
	}

	@Override
	public InputStream openInputStream(ProviderFile file) throws Exception {
		return getProvider(file).openInputStream(file);
	}

	@Override
	public InputStream openInputStreamAt(ProviderFile file, long position) throws Exception {
		return getProvider(file).openInputStreamAt(file, position);
	}

	@Override
	public List<ProviderFile> listFiles(ProviderFile currentFolder, boolean useCache) throws Exception {
		return getProvider(currentFolder).listFiles(currentFolder, useCache);
	}

	@Override
	public boolean supportsFeature(FileTransferOption option) {
		// Answers for the account's provider only, even while a DLNA folder is shown.
		return provider.supportsFeature(option);
	}

	@Override
	public HttpRequestData getFileLink(ProviderFile file) throws Exception {
		return getProvider(file).getFileLink(file);
	}

	@Override
	public AccountConfig getAccountConfig() {
		return provider.getAccountConfig();
	}

	@Override
	public String getFileUrl(ProviderFile file) {
		return getProvider(file).getFileUrl(file);
	}

	@Override
	public boolean isConfigComplete() {
		return provider.isConfigComplete();
	}

	@Override
	public boolean testConnection() throws Exception {
		return provider.testConnection();
	}
}
