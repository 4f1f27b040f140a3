/*
 * Maps the generic provider operations onto SugarSyncApi calls and turns remote folder, file and
 * share entries into ProviderFile objects. Each object's path is the server reference, and its
 * display path is built from the parent's display path. A session is the pair of client
 * authorization and user record, created lazily by ensureSession before remote work. When a call
 * fails with an HTTP error, the session is dropped, rebuilt through resetSession and the call
 * repeated once, so a second failure reaches the caller. testConnection trades a password for a
 * token that later sessions authorize with. The root listing is built locally from the user record
 * rather than fetched.
 */
package dk.ixmerex.android.providers.bitcasa;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.api.sugarsync.SugarSyncApi;
import dk.ixmerex.android.providers.api.storage.xml.model.Authorization;
import dk.ixmerex.android.providers.api.storage.xml.model.Collection;
import dk.ixmerex.android.providers.api.storage.xml.model.FileInfo;
import dk.ixmerex.android.providers.api.storage.xml.model.FileListing;
import dk.ixmerex.android.providers.api.storage.xml.model.Folder;
import dk.ixmerex.android.providers.api.storage.xml.model.ReceivedShare;
import dk.ixmerex.android.providers.api.storage.xml.model.SugarSyncEntry;
import dk.ixmerex.android.providers.api.storage.xml.model.UserInfo;
import dk.ixmerex.android.providers.exceptions.HttpErrorResponseException;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SugarSyncProvider extends ProviderBase
{
	Object		lock		= new Object();
    /**
     * Authorization passed to every SugarSyncApi call; null means no session yet, and
     * ensureSession fills it from the stored access key.
     */
    private Authorization client;
    /**
     * Account record of the authorized session; it supplies the root collection references in
     * listFiles and the figures in getQuota, and is only fetched once client is set.
     */
    private UserInfo user;

    private ArrayList<String> visitedPaths = new ArrayList<String>();
    /**
     * Does no network work; the session is opened on the first remote call.
     */
    public SugarSyncProvider(AccountConfig accountConfig)
    {
        super(accountConfig);
        
    }
    @Override
    public boolean isAvailable()
    {
    	return true;
    }
    
    @Override
    public boolean closeConnection()
    {
        return true;
    }

    /**
     * Asks the server for the reference of the named item under the folder's reference, then loads
     * it as a folder through getFileWithRetry, so the result is a directory entry, or null when
     * loading ends in a 404.
     */
    @Override
    public ProviderFile getChildFile(ProviderFile folder, String name) throws HttpErrorResponseException, IOException, InterruptedException
    {
        ProviderFile providerFile = null;
        ensureSession();
        try
        {
            providerFile = getFileWithRetry(folder, SugarSyncApi
                    .findItemLocation(client, folder.getPath(), name), true);
        }
        catch (HttpErrorResponseException ex)
        {
            // An HTTP error from the lookup or load is treated as a stale session: re-authorize
            // and try once more, letting a second error propagate.
            resetSession();
            providerFile = getFileWithRetry(folder, SugarSyncApi
                    .findItemLocation(client, folder.getPath(), name), true);
        }
    
        return providerFile;
    }
    /**
     * Folders are located through a server lookup, while files are found by scanning the parent's
     * full listing by name.
     */
    @Override
    public ProviderFile resolveFile(ProviderFile file) throws HttpErrorResponseException, IOException, InterruptedException
    {
        // getChildFile finds or makes a folder
        return file.isDirectory() ? getChildFile(file.getParent(), file.getName()) : findChild(file.getParent(), file.getName(), false);
    }
    @Override
    public ProviderFile getFileByPath(String path, boolean isDir) throws HttpErrorResponseException, IOException, InterruptedException
    {
        // The path is a server reference; with no parent, the display path falls back to the
        // [SyncFolder] prefix built in toProviderFile.
        return getFileWithRetry(null, path, isDir);
    }
    
    @Override
    public ProviderFile findChild(ProviderFile folder, String name, boolean cachedOnly) throws HttpErrorResponseException, IOException
    {
	    // Fetches the whole listing, files included, on every call and returns the first child
	    // whose name matches exactly and case-sensitively, or null.
	    for (ProviderFile child : listFiles(folder, false))
		{
	    	if (child.getName().equals(name))
	    	{
	    		return child;
	    	}
		}
	    return null;
    	
    }
    
    @Override
    public InputStream openInputStream(ProviderFile file) 
    	throws Exception
    {
        // Checked before any session work, so a file without a reference fails without a network
        // call.
        if (file.getPath() == null)
        {
            throw new Exception("Path for file is null - cannot get file");
        }
        ensureSession();
        InputStream is = null;
        try
        {
            is = SugarSyncApi.openFileStream(client, file.getPath());
        }
        catch (HttpErrorResponseException ex)
        {
            // Stale-session recovery: rebuild authorization and open the stream once more; the
            // returned stream is left for the caller to close.
            resetSession();
            is = SugarSyncApi.openFileStream(client, file.getPath());
        }
        
        return is;
    }

    @Override
    public List<ProviderFile> listFiles(ProviderFile folder, boolean foldersOnly) throws HttpErrorResponseException, IOException
    {
        // The session is opened first, even when folder is null and the result is the empty list.
        ensureSession();
        List<ProviderFile> children = new ArrayList<ProviderFile>();
        if (folder == null)
        {
            return children;
        }

        
        // The root is not a server folder: its six children are built from the user record's
        // collection references, marked read-only and left unsorted, e.g. Web Archive gets display
        // path /Web Archive/.
        if (folder.getPath().equals("/"))
        {
            visitedPaths.clear();
            children.add(toProviderFile(new Collection("Magic Briefcase", null, null, user.magicBriefcase), getRootFolder(), true));
            children.add(toProviderFile(new Collection("Mobile Photos", null, null, user.mobilePhotos), getRootFolder(), true));
            children.add(toProviderFile(new Collection("Received Shares", null, null, user.receivedShares), getRootFolder(), true));
            children.add(toProviderFile(new Collection("Sync Folders", null, null, user.syncFolders), getRootFolder(), true));
            children.add(toProviderFile(new Collection("Web Archive", null, null, user.webArchive), getRootFolder(), true));
            children.add(toProviderFile(new Collection("Workspaces", null, null, user.workspaces), getRootFolder(), true));
        }
        else
        {
            FileListing fileListing = null;
            try
            {
                // The listing starts at offset 0, with one retry after a session reset on an HTTP
                // error.
                fileListing = SugarSyncApi.listContents(client,folder.getPath(),0);
            }
            catch (HttpErrorResponseException ex)
            {
                resetSession();
                fileListing = SugarSyncApi.listContents(client,folder.getPath(),0);
            }
            
            // A null listing yields an empty, unsorted list.
            if (fileListing != null)
            {
                if (fileListing.items != null)
                {
                    
                    for (SugarSyncEntry entry : fileListing.items)
                    {
                    	
                    		// Container entries are always kept so navigation works in
                    		// folders-only mode; any other entry counts as a file and is dropped
                    		// when foldersOnly is set.
                    		if (entry instanceof Collection || entry instanceof Folder || entry instanceof ReceivedShare) 
                    		{
	                            ProviderFile providerFile = toProviderFile(entry, folder,false);
	                            
	                            children.add(providerFile);
                    		}
                    		 else 
                    		 {
                    			 if (!foldersOnly) {
                    				 ProviderFile providerFile = toProviderFile(entry, folder,false);
     	                            children.add(providerFile);
                    			 }
                    		 }
                    	
                    }
                }

                // Sort results with folders first, then files
                Collections.sort(children, new FoldersFirstComparator());

            }

           
        }

        return children;
    }

    @Override
    public String getFileUrl(ProviderFile file)
    {
    	return "SugarSync:/" + file.getDisplayPath();
    }

    @Override
    public ProviderFile getRootFolder()
    {
        // A fresh parentless instance on each call; the path "/" is what listFiles checks to build
        // the synthesized root.
        ProviderFile root = new ProviderFile(null,AccountType.SugarSync);
        root.setPath("/");
        root.setDisplayPath("/");
        root.setDirectory(true);
        return root;
    }

    @Override
    public RemoteFileInfo getQuota(boolean isPersistable) throws HttpErrorResponseException, IOException
    {
        // Only a persistable request opens a session and reports nickname, limit and usage;
        // otherwise, or when there is no user record, only the login name is returned.
        if (isPersistable)
        {
        	ensureSession();
            if (user != null)
            {
                return new RemoteFileInfo(accountConfig.getLoginName(),
                        user.nickname,
                        null, 
                        user.limit,
                        user.usage);
            }
        }

        // Quota Unknown
        return new RemoteFileInfo(accountConfig.getLoginName());
    }

    @Override
    public List<String> getRequiredFields()
    {
        List<String> requiredFields = new ArrayList<String>();
        // Only the login name is listed; password and access key are handled in testConnection.
        requiredFields.add("loginName");
        return requiredFields;
    }
    
	@Override
	public boolean supportsFeature(FileTransferOption option)
	{
		// Nested folder creation is reported unsupported; every other option reports true.
		switch (option)
		{
			case SupportNestedFoldersCreation:
				return false;			
			default:
				return true;
		}
	}   

    @Override
    public boolean testConnection()
    	throws HttpErrorResponseException, IOException
    {
        // Clears the authorization first, so a failed test leaves no client behind; the user
        // record is left as is.
        client = null;
        String authToken = null;
        // A non-empty password is traded for an app token; otherwise the token saved by an earlier
        // successful test is reused.
        if (!StringUtils.isEmpty(accountConfig.getPassword()))
        {
            
            authToken = SugarSyncApi.requestAppAuthorization(
                    accountConfig.getLoginName(),
                    accountConfig.getPassword(), 
                    accountConfig.getProviderKey(),
                    accountConfig.getProviderSecret(), 
                    accountConfig.getProviderClientId());
        }
        else
        {
            authToken = accountConfig.getAccessKey();
        }

        if (!StringUtils.isEmpty(authToken))
        {
            client = SugarSyncApi.requestAuthorization(
                    authToken, 
                    accountConfig.getProviderKey(), 
                    accountConfig.getProviderSecret());
            // On success the password is wiped and the token is stored as the access key, which is
            // what ensureSession authorizes with from then on.
            if (client != null)
            {
                accountConfig.setPassword("");
                accountConfig.setAccessKey(authToken);
                accountConfig.setLoginValidated(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Drops both session parts so that ensureSession re-authorizes and refetches the user record
     * instead of reusing either.
     */
    private void resetSession()
    	throws HttpErrorResponseException, IOException
    {
        client = null;
        user = null;
        ensureSession();
      
    }
    
    private void ensureSession()
    	throws HttpErrorResponseException, IOException
    {
        // If authorization returns null, client stays null and no user is fetched, so later calls
        // find the same unset state.
        if (client == null)
        {
            client = SugarSyncApi.requestAuthorization(
                    accountConfig.getAccessKey(),
                    accountConfig.getProviderKey(), accountConfig.getProviderSecret());
        }

        if (user == null && client != null)
        {
            user = SugarSyncApi.getUser(client);
        }
    }
    
    /**
     * Builds the entry under folder: the path is the entry's ref, or contentRef for a received
     * share, and file entries also get their times and size.
     */
    private ProviderFile toProviderFile(SugarSyncEntry entry, ProviderFile folder, boolean isReadOnly)
    {
    	ProviderFile providerFile = new ProviderFile(folder,AccountType.SugarSync);
        try
        {
        	providerFile.setFileAccountType(AccountType.SugarSync);
            providerFile.setName(entry.displayName);           
            providerFile.setPath(entry.ref);
            
            if (entry instanceof FileInfo)
            {
                providerFile.setModified(((FileInfo)entry).lastModified);
                providerFile.setCreated(((FileInfo)entry).timeCreated);
                providerFile.setSize(((FileInfo)entry).size); 
            }

            // Names starting with a dot are marked hidden.
            providerFile.setHidden(providerFile.getName().startsWith("."));

            // Multiple selection follows the isReadOnly argument, not the final read-only flag
            // adjusted below.
            providerFile.setAllowMultipleSelect(!isReadOnly);
            providerFile.setReadonly(isReadOnly);

            if (entry instanceof Collection)
            {
                Collection sugarSyncCollection = (Collection)entry;
                providerFile.setDirectory(true);
                // Workspace and sync-folder collections, matched case-insensitively, are forced
                // read-only whatever the argument.
                if (sugarSyncCollection.type != null && 
                        (sugarSyncCollection.type.equalsIgnoreCase("workspace") ||
                         sugarSyncCollection.type.equalsIgnoreCase("syncfolder")))
                {
                    providerFile.setReadonly(true);
                }
            }
            
            if (entry instanceof Folder)
            {
                providerFile.setDirectory(true);
            }

            if (entry instanceof ReceivedShare)
            {
                ReceivedShare sugarSyncReceivedShare = (ReceivedShare) entry;
                providerFile.setDirectory(true);
                providerFile.setPath(sugarSyncReceivedShare.contentRef);
                // A received share's read-only flag comes only from its write permission and
                // overrides the argument.
                providerFile.setReadonly(!sugarSyncReceivedShare.writeAllowed);
            }

            // The display path is the parent's display path plus the name, plus a trailing slash
            // for directories. For example, parent /Web Archive/ and folder Docs give /Web
            // Archive/Docs/, and a parent without a display path gives [SyncFolder]/Docs/.
            if (folder != null && folder.getDisplayPath() != null)
            {
                providerFile.setDisplayPath(folder.getDisplayPath() + providerFile.getName());
            }
            else
            {
                providerFile.setDisplayPath("[SyncFolder]" + "/" + providerFile.getName());
            }
            if (providerFile.isDirectory())
            {
                providerFile.setDisplayPath(providerFile.getDisplayPath() + "/");
            }
        }
        catch (Exception ex)
        {
            // Logs the failure and rethrows it unchanged.
            AppLog.error("SugarSyncProvider", "Error in SugarSyncItem object", ex);
            throw ex;
        }
        return providerFile;
    }
    
    /**
     * Loads one item by reference as a folder or a file in up to five attempts; each attempt may
     * itself reset the session and repeat the request once.
     */
    private ProviderFile getFileWithRetry(ProviderFile folder, String url, boolean isDir) 
    	throws HttpErrorResponseException, IOException, InterruptedException
    {
    	Object source = null;
    	ProviderFile item = null;
    	ensureSession();

        for (int x = 0; x < 5; x++)
        {
            try
            {
                try
                {
                    if (isDir)
                    {
                        source = SugarSyncApi.getFolder(client, url);
                    }
                    else
                    {
                        source = SugarSyncApi.getFileInfo(client, url);
                    }
                }
                catch (HttpErrorResponseException ex)
                {
                    resetSession();
                    if (isDir)
                    {
                        source = SugarSyncApi.getFolder(client, url);
                    }
                    else
                    {
                        source = SugarSyncApi.getFileInfo(client, url);
                    }
                }
                if (isDir)
                {
                    // Folders loaded here are marked read-only; files are not.
                    item = toProviderFile((Folder)source, folder, true);
                }
                else
                {
                    item = toProviderFile((FileInfo)source, folder, false);
                }
                break;
            }
            catch (Exception e)
            {
                if (e instanceof HttpErrorResponseException)
                {
                    // A 404 stops retrying and returns null rather than throwing.
                    if (((HttpErrorResponseException)e).getErrorCode() == 404)
                    {
                        break;
                    }
                }

                // Give up after the last attempt
                if (x == 4)
                {
                    // The fifth failure is rethrown; earlier ones wait 500 ms before the next
                    // attempt, at most 2000 ms in all.
                    throw e;
                }
                Thread.sleep(500);
            }
        }

        return item;
    }
}
