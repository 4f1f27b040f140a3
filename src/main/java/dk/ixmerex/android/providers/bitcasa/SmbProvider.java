package dk.ixmerex.android.providers.bitcasa;

import c.d.ba;
import c.d.bb;
import c.d.bd;
import c.d.u;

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
        System.setProperty("jcifs.netbios.retryTimeout", "50000");
        System.setProperty("jcifs.netbios.soTimeout", "50000");
        System.setProperty("jcifs.smb.client.connTimeout", "50000");
        System.setProperty("jcifs.netbios.retryCount", "5");
        System.setProperty("jcifs.smb.client.dfs.disabled", "true");
        System.setProperty("jcifs.netbios.client.writeSize","65535");
        System.setProperty("jcifs.smb.client.snd_buf_size","60000");
        System.setProperty("jcifs.smb.client.disablePlainTextPasswords","false");
    }

	public SmbProvider(AccountConfig accountConfig)  {
		super(accountConfig);
	}

	@Override
	public boolean isAvailable() {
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
			throws ba, MalformedURLException {
		return resolveFile(ProviderFileFactory.createChildFile(parent, fileName, true, accountConfig));
	}
	
	@Override
	public ProviderFile resolveFile(final ProviderFile fileToResolve)
			throws ba, MalformedURLException {
		try {
			String url = getBaseUrl() + fileToResolve.getPathWithTrailingSlash();
			bb newSambaFile = new bb(url, getAuthentication());
			if (!newSambaFile.r()) {
				newSambaFile.B();
			}
			return toProviderFile(newSambaFile, fileToResolve.getParent());
		} catch (Exception ex) {
			AppLog.error("SmbProvider", "Error creating folder: " + fileToResolve.getPathWithTrailingSlash(), ex);
			throw ex;
		}
	}
	
	@Override
	public ProviderFile getFileByPath(String path, boolean directory) {
		ProviderFile toFind = ProviderFileFactory.newFileFromPath(path, directory, accountConfig);
		return getExistingFile(toFind);
	}
	
	@Override
	public ProviderFile findChild(final ProviderFile parent,
			final String fileName, boolean directory) {
		ProviderFile result = null;
		try {
			result = getExistingFile(ProviderFileFactory.createChildFile(parent, fileName, directory, accountConfig));
		} catch (Exception ignore) {
		}
		
		return result;		
	}

	@Override
	public InputStream openInputStream(final ProviderFile sourceFile)
			throws MalformedURLException {
		String url = getBaseUrl() + sourceFile.getPath();
		bb smbFile = new bb(url,getAuthentication());
		return new BufferedInputStream(new bd(smbFile));		
	}

    @Override
    public InputStream openInputStreamAt(final ProviderFile sourceFile, final long offset) throws IOException {
        String url = getBaseUrl() + sourceFile.getPath();
        bb smbFile = new bb(url, getAuthentication());
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new bd(smbFile));
        bufferedInputStream.skip(offset);
        return bufferedInputStream;
    }

	@Override
	public List<ProviderFile> listFiles(ProviderFile folderToList, boolean directoriesOnly) throws ba, MalformedURLException {
		List<ProviderFile> providerFiles = new ArrayList<ProviderFile>();
		if (folderToList!=null) {
			String url = getBaseUrl() + folderToList.getPath();
			if (!url.endsWith("/")) {
				url = url + "/";
			}
			bb smbFile = new bb(url, getAuthentication());
			bb[] files = smbFile.v();
            // sort the files
            Arrays.sort(files, new SmbFileSorter(this));
			if (files != null) {
				for (bb file : files) {
					if (file.s() || !directoriesOnly) {			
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
	public RemoteFileInfo getQuota2(boolean fetchDetails) {
		return new RemoteFileInfo((fetchDetails) ? "SMB/CIFS Network Protocol" : "SMB/CIFS");
	}
	
	@Override
	public List<String> getRequiredFields() {
		List<String> requiredFields = new ArrayList<String>();
		requiredFields.add("serverAddress");
		return requiredFields;
	}

	@Override
	public boolean testConnection() throws ba, MalformedURLException {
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
			String path = fileToFind.isDirectory() ? fileToFind.getPathWithTrailingSlash() : fileToFind.getPath();
			bb tempFile = new bb(getBaseUrl() + path, getAuthentication());
			if (tempFile.r()) {
				result = toProviderFile(tempFile, fileToFind.getParent());
			}
		} catch (Exception ignore) {}
		return result;
	}

	private u getAuthentication() {
		String domain = StringUtils.isEmpty(accountConfig.getDomain()) ? accountConfig.getServerAddress() : accountConfig.getDomain();
		// Check for anonymous or empty username/password
		if (accountConfig.isAnonymous() || (StringUtils.isEmpty(accountConfig.getLoginName()) && StringUtils.isEmpty(accountConfig.getPassword()))) {
			return new u(domain, "guest", "");
		} else {
			return new u(domain, accountConfig.getLoginName(), accountConfig.getPassword());
		}
	}
	
	private ProviderFile toProviderFile(bb sambaFile, ProviderFile parent) throws ba {
		ProviderFile result = new ProviderFile(parent, AccountType.SMB);
        URL url = sambaFile.getURL();
        result.setName( sambaFile.j().endsWith("/") ? sambaFile.j().substring(0, sambaFile.j().length() - 1) : sambaFile.j() );
        result.setPath(url.getPath());
        if (sambaFile.m() != null) {
            String s = sambaFile.m();
            s = s.substring(s.lastIndexOf("\\") + 1);
            if (s.startsWith(" ")) {
                result.setName(s);
                result.setPath(parent.getPath() + s);
            }
        }
        if (sambaFile.s() && !result.getPath().endsWith("/")) {
            result.setPath(result.getPath() + "/");
        }
		try {
			switch (sambaFile.p()) {
				case 1:
					result.setModified( new Date(sambaFile.getLastModified()) );
					result.setDirectory( sambaFile.s() );
                    try {
					    result.setSize( sambaFile.z() );
                    } catch (ba ex) {
                        if (!sambaFile.s()) {
                            throw ex;
                        }
                    }
					result.setHidden( sambaFile.t() );
					result.setReadonly( false );
					result.setAllowMultipleSelect( true );
					break;
				case 2:
				case 8:
				case 16:
					result.setDirectory( true );
					result.setReadonly( true );
					result.setAllowMultipleSelect( false );
					result.setSelectable( sambaFile.p()==8 );
					result.setDeletable(false);
					result.setRenamable(false);
					result.setCopyable(false);
					break;
				case 4:
					result.setDirectory( true );
					result.setReadonly( true );
					result.setAllowMultipleSelect( false );
					result.setSelectable( true );
					break;
			}
		} catch (ba ex) {
			AppLog.error("SmbProvider", "Error in SmbFile", ex);
			throw ex;
		}
		return result;
	}
}
