package dk.ixmerex.android.providers.bitcasa;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.NtlmPasswordAuthentication;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.file.ProviderFileFactory;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class SmbProvider extends ProviderBase {

	// 50 second timeout
    static {
        // These are JVM-wide system properties, so they apply to every jcifs use in the process.
        // They set 50000 ms timeouts and 5 retries, and disable DFS and plain-text passwords.
        System.setProperty("jcifs.netbios.retryTimeout", "50000");
        System.setProperty("jcifs.netbios.soTimeout", "50000");
        System.setProperty("jcifs.smb.client.connTimeout", "50000");
        System.setProperty("jcifs.netbios.retryCount", "5");
        System.setProperty("jcifs.smb.client.dfs.disabled", "true");
        System.setProperty("jcifs.netbios.client.writeSize","65535");
        System.setProperty("jcifs.smb.client.snd_buf_size","60000");
        System.setProperty("jcifs.smb.client.disablePlainTextPasswords","true");
    }

	public SmbProvider(AccountConfig accountConfig)  {
		super(accountConfig);
	}

	@Override
	public boolean isAvailable() {
		// Verbose app logging raises the jcifs log level to 3 process-wide, and nothing here
		// lowers it again.
		if (AppLog.isVerbose()) {
			System.setProperty("jcifs.util.loglevel","3");
		}
		return true;
	}

	@Override
	public boolean closeConnection() {
		return true;
	}
	
	@Override
	public ProviderFile getChildFile(ProviderFile parent, String fileName)
			throws SmbException, MalformedURLException {
		// The child is built as a directory, so resolving it creates it on the server if it does
		// not exist.
		return resolveFile(ProviderFileFactory.createChildFile(parent, fileName, true, accountConfig));
	}
	
	@Override
	public ProviderFile resolveFile(final ProviderFile fileToResolve)
			throws SmbException, MalformedURLException {
		try {
			// The trailing-slash path is always used because jcifs treats a URL ending in / as a
			// directory. Missing folders along the path are created by mkdirs, whatever the
			// directory flag of fileToResolve.
			String url = getBaseUrl() + fileToResolve.getPathWithTrailingSlash();
			SmbFile newSambaFile = new SmbFile(url, getAuthentication());
			if (!newSambaFile.exists()) {
				newSambaFile.mkdirs();
			}
			return toProviderFile(newSambaFile, fileToResolve.getParent());
		} catch (Exception ex) {
			AppLog.error("SmbProvider", "Error creating folder: " + fileToResolve.getPathWithTrailingSlash(), ex);
			throw ex;
		}
	}
	
	@Override
	public ProviderFile getFileByPath(String path, boolean directory) {
		// Returns null both when the path is absent and when any error occurs, because
		// getExistingFile swallows exceptions.
		ProviderFile toFind = ProviderFileFactory.newFileFromPath(path, directory, accountConfig);
		return getExistingFile(toFind);
	}
	
	@Override
	public ProviderFile findChild(final ProviderFile parent,
			final String fileName, boolean directory) {
		ProviderFile result = null;
		try {
			// Errors from building the child are swallowed too, so a null result does not tell a
			// missing entry from a failure.
			result = getExistingFile(ProviderFileFactory.createChildFile(parent, fileName, directory, accountConfig));
		} catch (Exception ignore) {
		}
		
		return result;		
	}

	@Override
	public InputStream openInputStream(final ProviderFile sourceFile)
			throws IOException {
		// The path is appended directly to the base URL, so it must begin with /.
		String url = getBaseUrl() + sourceFile.getPath();
		SmbFile smbFile = new SmbFile(url,getAuthentication());
		return new BufferedInputStream(new SmbFileInputStream(smbFile));		
	}

    @Override
    public InputStream openInputStreamAt(final ProviderFile sourceFile, final long offset) throws IOException {
        String url = getBaseUrl() + sourceFile.getPath();
        SmbFile smbFile = new SmbFile(url, getAuthentication());
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new SmbFileInputStream(smbFile));
        // The stream is opened at the start of the file and advanced with skip(offset) before it
        // is returned.
        bufferedInputStream.skip(offset);
        return bufferedInputStream;
    }

	@Override
	public List<ProviderFile> listFiles(ProviderFile folderToList, boolean directoriesOnly) throws SmbException, MalformedURLException {
		List<ProviderFile> providerFiles = new ArrayList<ProviderFile>();
		if (folderToList!=null) {
			String url = getBaseUrl() + folderToList.getPath();
			// jcifs lists only directory URLs that end in /, so one is added when needed.
			if (!url.endsWith("/")) {
				url = url + "/";
			}
			SmbFile smbFile = new SmbFile(url, getAuthentication());
			SmbFile[] files = smbFile.listFiles();
            // sort the files
            Arrays.sort(files, new SmbFileSorter(this));
			if (files != null) {
				for (SmbFile file : files) {
					// Filtering happens after sorting, so the folders-first order carries into the
					// result.
					if (file.isDirectory() || !directoriesOnly) {			
						providerFiles.add(toProviderFile(file, folderToList));
					}
				}
			}
		}
		return providerFiles;
	}

	@Override
	public String getFileUrl(final ProviderFile file) {
		return "SMB:/" + file.getPath();
	}

	@Override
	public ProviderFile getRootFolder() {
		// A configured initial folder is normalized to a single leading slash, so share/docs and
		// /share/docs both become /share/docs. Without one, the root is /. The root is read-only
		// and not selectable.
		String initialFolder = "/";
		if (!StringUtils.isEmpty(accountConfig.getInitialFolder())) {
			if (accountConfig.getInitialFolder().startsWith("/")) {
				initialFolder = FilenameUtils.concat("/", StringUtils.removeLeading(accountConfig.getInitialFolder(), "/"));
			} else {
				initialFolder = FilenameUtils.concat("/", accountConfig.getInitialFolder());
			}
		}

		ProviderFile root = new ProviderFile(null, accountConfig.getAccountType());
		root.setPath( initialFolder );
		root.setDisplayPath( "/" );
		root.setDirectory( true );
		root.setReadonly( true );
		root.setAllowMultipleSelect( false );
		root.setSelectable( false );
		return root;
	}
	
	@Override
	public RemoteFileInfo getQuota(boolean fetchDetails) {
		// No quota is queried; only a fixed label is returned, and a longer one when details are
		// requested.
		return new RemoteFileInfo((fetchDetails) ? "SMB/CIFS Network Protocol" : "SMB/CIFS");
	}
	
	@Override
	public List<String> getRequiredFields() {
		List<String> requiredFields = new ArrayList<String>();
		requiredFields.add("serverAddress");
		return requiredFields;
	}

	@Override
	public boolean testConnection() throws SmbException, MalformedURLException {
		// Listing the root's folders is the test. Any SMB failure propagates as an exception
		// instead of a false result, and the login is marked validated only after the listing
		// succeeds.
		listFiles(getRootFolder(),  true);
		accountConfig.setLoginValidated(true);
		return true;
	}
	
	private String getBaseUrl() {
		return (accountConfig.getPort() == 0)
						? "smb://" + accountConfig.getServerAddress()
						: "smb://" + accountConfig.getServerAddress() + ":" + accountConfig.getPort();
	}
	
	private ProviderFile getExistingFile(final ProviderFile fileToFind) {
		ProviderFile result = null;
		try {
			// Directory lookups need the trailing slash for jcifs. The result's parent is taken
			// from the lookup file, not from the server.
			String path = fileToFind.isDirectory() ? fileToFind.getPathWithTrailingSlash() : fileToFind.getPath();
			SmbFile tempFile = new SmbFile(getBaseUrl() + path, getAuthentication());
			if (tempFile.exists()) {
				result = toProviderFile(tempFile, fileToFind.getParent());
			}
		} catch (Exception ignore) {}
		return result;
	}

	private NtlmPasswordAuthentication getAuthentication() {
		// An empty domain falls back to the server address. Anonymous accounts, and those with
		// both login and password empty, use guest with an empty password; a login with only an
		// empty password is sent as given.
		String domain = StringUtils.isEmpty(accountConfig.getDomain()) ? accountConfig.getServerAddress() : accountConfig.getDomain();
		// Check for anonymous or empty username/password
		if (accountConfig.isAnonymous() || (StringUtils.isEmpty(accountConfig.getLoginName()) && StringUtils.isEmpty(accountConfig.getPassword()))) {
			return new NtlmPasswordAuthentication(domain, "guest", "");
		} else {
			return new NtlmPasswordAuthentication(domain, accountConfig.getLoginName(), accountConfig.getPassword());
		}
	}
	
	private ProviderFile toProviderFile(SmbFile sambaFile, ProviderFile parent) throws SmbException {
		ProviderFile result = new ProviderFile(parent, AccountType.SMB);
        URL url = sambaFile.getURL();
        // jcifs names directories with a trailing slash, which is stripped from the name. The path
        // comes from the SmbFile URL.
        result.setName( sambaFile.getName().endsWith("/") ? sambaFile.getName().substring(0, sambaFile.getName().length() - 1) : sambaFile.getName() );
        result.setPath(url.getPath());
        // When the last UNC segment starts with a space, it becomes the name and the path is
        // rebuilt from the parent's path. This branch needs a non-null parent.
        if (sambaFile.getUncPath() != null) {
            String uncName = sambaFile.getUncPath();
            uncName = uncName.substring(uncName.lastIndexOf("\\") + 1);
            if (uncName.startsWith(" ")) {
                result.setName(uncName);
                result.setPath(parent.getPath() + uncName);
            }
        }
        // Directory paths always end in /, matching what listFiles and resolveFile append.
        if (sambaFile.isDirectory() && !result.getPath().endsWith("/")) {
            result.setPath(result.getPath() + "/");
        }
		try {
			// Regular files and folders get real metadata and allow multi-select. Workgroups,
			// shares and named pipes become read-only containers, of which only shares are
			// selectable. Servers are read-only but selectable. Any other type keeps the defaults.
			switch (sambaFile.getType()) {
				case SmbFile.TYPE_FILESYSTEM:
					result.setModified( new Date(sambaFile.getLastModified()) );
					result.setDirectory( sambaFile.isDirectory() );
                    try {
					    // A failure to read the length is tolerated for directories only; for
					    // files it is rethrown.
					    result.setSize( sambaFile.length() );
                    } catch (SmbException ex) {
                        if (!sambaFile.isDirectory()) {
                            throw ex;
                        }
                    }
					result.setHidden( sambaFile.isHidden() );
					result.setReadonly( false );
					result.setAllowMultipleSelect( true );
					break;
				case SmbFile.TYPE_WORKGROUP:
				case SmbFile.TYPE_SHARE:
				case SmbFile.TYPE_NAMED_PIPE:
					result.setDirectory( true );
					result.setReadonly( true );
					result.setAllowMultipleSelect( false );
					result.setSelectable( sambaFile.getType()==SmbFile.TYPE_SHARE );
					result.setDeletable(false);
					result.setRenamable(false);
					result.setCopyable(false);
					break;
				case SmbFile.TYPE_SERVER:
					result.setDirectory( true );
					result.setReadonly( true );
					result.setAllowMultipleSelect( false );
					result.setSelectable( true );
					break;
			}
		} catch (SmbException ex) {
			AppLog.error("SmbProvider", "Error in SmbFile", ex);
			throw ex;
		}
		return result;
	}
}
