/*
 * Shared behaviour for file providers: usage counting with deferred connection closing, child
 * lookup by listing, seeking by skipping bytes, and a configuration completeness check driven by
 * the required fields a subclass declares. Subclasses supply listing, streams and
 * getRequiredFields. The defaults here report the provider as available, support every feature
 * except RequiresValidation, and return no file link.
 */
package dk.ixmerex.android.providers;

import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.request.HttpRequestData;
import dk.ixmerex.android.providers.util.StringUtils;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ProviderBase 
	implements FileProvider {
	
	/**
	 * Number of outstanding retain calls; release never takes it below zero.
	 */
	protected int usageCount = 0;
	protected boolean inUse = false;
	protected boolean closing = false;
	protected boolean initialized = false;
	protected AccountConfig accountConfig;
	
	// -----------------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------------

	public ProviderBase(AccountConfig accountConfig) {
		this.accountConfig = accountConfig;
	}
	
    public boolean isAvailable() {
    	return true;
	}
	
	// -----------------------------------------------------------------------------
	// Connection
	// -----------------------------------------------------------------------------
	
	public boolean closeConnection() {			
		return true;
	}
	
	@Override
	public AccountConfig getAccountConfig() {
		return accountConfig;
	}

	@Override
	public synchronized void retain() {
		usageCount++;
		inUse = true;
	}

	@Override
	public synchronized void release() {
		// Whenever the count is zero after this step, even if it already was, inUse clears and
		// closeConnection runs on a new thread, so release returns without waiting for the close.
		if(usageCount>0) {
			usageCount--;
		}
		
		if(usageCount==0) {
			inUse = false;
			new Thread(new ConnectionCloser(this)).start();
		}
	}

	public ProviderFile findChild(ProviderFile parent, String filename, boolean refresh) throws Exception {
		// Lists the whole folder and compares names exactly, with case; returns the first match,
		// or null if none matches.
		List<ProviderFile> files = listFiles(parent, false);
		for(ProviderFile file : files) {
			if(file.getName().equals(filename)) {
				return file;
			}
		}
		return null;
	}
	
	public ProviderFile resolveFile(ProviderFile file) throws Exception {
		return getChildFile(file.getParent(), file.getName());
	}

	@Override
	public InputStream openInputStreamAt(ProviderFile file, long position) throws Exception {
		InputStream in = openInputStream(file);
		try {
			// Reaches the position by reading and discarding bytes. skipFully throws if the stream
			// ends first, and the stream is then closed before the rethrow so it is not left open.
			IOUtils.skipFully(in, position);
		} catch (Exception e) {
			IOUtils.closeQuietly(in);
			throw e;
		}
		return in;
	}

	@Override
	public HttpRequestData getFileLink(ProviderFile file) throws Exception {
		return null;
	}
	
	@Override
	public boolean isConfigComplete() {
		// Only fields named by getRequiredFields are checked, so with the default empty list any
		// config counts as complete. Login name and password are skipped for anonymous accounts.
		List<String> fields = getRequiredFields();
		for (String field : fields) {
			if(field.equals("serverAddress") && StringUtils.isEmpty(accountConfig.getServerAddress())) {
				return false;
			}
			if(field.equals("domain") && StringUtils.isEmpty(accountConfig.getDomain())) {
				return false;
			}
			if(!accountConfig.isAnonymous() && field.equals("loginName") && StringUtils.isEmpty(accountConfig.getLoginName())) {
				return false;
			}
			if(!accountConfig.isAnonymous() && field.equals("password") && StringUtils.isEmpty(accountConfig.getPassword())) {
				return false;
			}
			if(field.equals("accessKey") && StringUtils.isEmpty(accountConfig.getAccessKey())) {
				return false;
			}
			if(field.equals("accessSecret") && StringUtils.isEmpty(accountConfig.getAccessSecret())) {
				return false;
			}
			if(field.equals("port") && accountConfig.getPort()==0) {
				return false;
			}
			if(field.equals("protocol") && StringUtils.isEmpty(accountConfig.getProtocol())) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean supportsFeature(FileTransferOption option) {
		switch (option) {
		case RequiresValidation:
			return false;
		}
		return true;
	}

	public boolean testConnection() throws Exception {
		return false;
	}
	
	public List<String> getRequiredFields() {
		return new ArrayList<String>();
	}

}
