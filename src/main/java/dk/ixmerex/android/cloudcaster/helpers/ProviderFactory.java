package dk.ixmerex.android.cloudcaster.helpers;

import android.content.Intent;

import dk.ixmerex.android.cloudcaster.CloudCaster;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.bitcasa.BitcasaProvider;
import dk.ixmerex.android.providers.bitcasa.BoxProvider;
import dk.ixmerex.android.providers.bitcasa.CopyProvider;
import dk.ixmerex.android.providers.bitcasa.DropboxProvider;
import dk.ixmerex.android.providers.bitcasa.GoogleDocsProvider;
import dk.ixmerex.android.providers.bitcasa.GoogleDriveProvider;
import dk.ixmerex.android.providers.bitcasa.LocalStorageProvider;
import dk.ixmerex.android.providers.bitcasa.SkyDriveProvider;
import dk.ixmerex.android.providers.bitcasa.SmbProvider;
import dk.ixmerex.android.providers.bitcasa.SugarSyncProvider;
import dk.ixmerex.android.providers.bitcasa.UbuntuOneProvider;
import dk.ixmerex.android.providers.bitcasa.WebDavProvider;
import dk.ixmerex.android.providers.bitcasa.OnDiskProvider;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.oauth.ProviderAuthResponse;
import dk.ixmerex.android.providers.oauth.WebviewAuthentication;
import dk.ixmerex.android.util.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the file provider of an account and keeps one per account id.
 * A null account is the device's local storage.
 */
public class ProviderFactory {

	public static final String TAG = "ProviderFactory";

	// Cache key of the local storage provider (no account)
	private static final int LOCAL_STORAGE_ID = -1;

	/**
	 * Cache of providers by account id. Local storage uses LOCAL_STORAGE_ID. Every access holds
	 * the map's own lock.
	 */
	private static final Map<Integer, FileProvider> providers = new HashMap<Integer, FileProvider>();

	// Lists the DLNA media servers and keeps a provider per server
	private static final DlnaServerList dlnaServers = new DlnaServerList();

	// Application keys of the providers: client id, secret and key
	private static final Map<AccountType, String[]> providerKeys = new HashMap<AccountType, String[]>();

	/**
	 * The provider of an account, for browsing. Files of DLNA servers are handed to the
	 * provider of their server, whichever account is selected.
	 *
	 * @param account the account, null for local storage
	 */
	public static FileProvider getProvider(Account account) {
		// Each call makes a new wrapper, but the provider inside it is the cached one.
		return new DlnaDispatchProvider(getProvider(account, false));
	}

	/**
	 * The cached provider of an account. A cached provider made from other settings of the
	 * account (e.g. edits that were discarded) is replaced.
	 *
	 * @param account the account, null for local storage
	 * @param refresh true to replace the cached provider with a new one made from the account as it is now
	 */
	public static FileProvider getProvider(Account account, boolean refresh) {
		// The lookup, check and replace run under one lock, so two threads never make two
		// providers for the same account.
		synchronized (providers) {
			int key = getKey(account);
			FileProvider provider = providers.get(key);
			if (provider == null || refresh
					|| (account != null && !account.equals(provider.getAccountConfig()))) {
				provider = newProvider(account);
				providers.put(key, provider);
			}
			return provider;
		}
	}

	/**
	 * A new provider for the account.
	 *
	 * @param account the account, null for local storage
	 * @param cache true to make it the account's cached provider
	 */
	public static FileProvider createProvider(Account account, boolean cache) {
		// Built outside the lock. With cache, it takes the account's slot in place of whatever was
		// cached.
		FileProvider provider = newProvider(account);
		if (cache) {
			synchronized (providers) {
				providers.put(getKey(account), provider);
			}
		}
		return provider;
	}

	/**
	 * Releases the account's provider and drops it from the cache.
	 */
	public static void releaseProvider(Account account) {
		FileProvider provider;
		synchronized (providers) {
			// Removed under the lock but released outside it, so a slow release does not block
			// other lookups.
			provider = providers.remove(getKey(account));
		}
		if (provider != null) {
			provider.release();
		}
	}

	/**
	 * Releases the account's provider, which closes its connection when no one else uses it.
	 * The provider stays cached.
	 */
	public static void disconnect(Account account) {
		FileProvider provider;
		synchronized (providers) {
			// Read with get, not remove, so later lookups return this same provider.
			provider = providers.get(getKey(account));
		}
		if (provider != null) {
			provider.release();
		}
	}

	/**
	 * The DLNA root folder: it lists the media servers found on the network.
	 */
	public static ProviderFile getDlnaRoot() {
		return dlnaServers.getRootFolder();
	}

	// The provider of a DLNA file: the server list for the root, else the file's server
	static FileProvider getDlnaProvider(ProviderFile file) {
		// A file without a bucket is the DLNA root.
		if (file.getBucket() == null) {
			return dlnaServers;
		}
		return dlnaServers.getServer(file.getBucket());
	}

	/**
	 * The result of the web sign-in (WebviewAuthenticationActivity).
	 */
	public static ProviderAuthResponse parseResponse(Intent intent) {
		// Null when the intent has no such extra.
		return (ProviderAuthResponse) intent.getSerializableExtra(WebviewAuthentication.PROVIDER_RESPONSE);
	}

	/**
	 * Stores the account, e.g. with the tokens its provider renewed.
	 */
	public static void persistAccount(Account account) {
		AccountsController.updateAccount(account);
	}

	// Application keys, set at startup (AppInstance)

	// Dropbox
	public static void setDropboxKeys(String clientId, String secret) {
		// Dropbox has no third key, so its key slot stays null.
		setKeys(clientId, secret, null, AccountType.Dropbox);
	}

	// Box
	public static void setBoxKeys(String clientId, String secret) {
		setKeys(clientId, secret, null, AccountType.BoxNET);
	}

	// Google Drive and Google Docs
	public static void setGoogleKeys(String clientId, String secret) {
		// The same client id and secret are stored under both account types.
		setKeys(clientId, secret, null, AccountType.GoogleDrive);
		setKeys(clientId, secret, null, AccountType.GoogleDocs);
	}

	// SkyDrive
	public static void setSkyDriveKeys(String clientId, String secret) {
		setKeys(clientId, secret, null, AccountType.SkyDrive);
	}

	// Copy
	public static void setCopyKeys(String clientId, String secret) {
		setKeys(clientId, secret, null, AccountType.Copy);
	}

	// Bitcasa
	public static void setBitcasaKeys(String clientId, String secret) {
		setKeys(clientId, secret, null, AccountType.Bitcasa);
	}

	// SugarSync: access key id, private access key and application id
	public static void setSugarSyncKeys(String key, String secret, String clientId) {
		// The arguments are reordered: the application id goes to slot 0 and the access key id to
		// slot 2.
		setKeys(clientId, secret, key, AccountType.SugarSync);
	}

	public static String getProviderClientId(AccountType type) {
		String[] keys = providerKeys.get(type);
		// Each array holds slot 0 client id, 1 secret and 2 key. All three getters return null for
		// a type whose keys were never set.
		return keys == null ? null : keys[0];
	}

	public static String getProviderSecret(AccountType type) {
		String[] keys = providerKeys.get(type);
		return keys == null ? null : keys[1];
	}

	public static String getProviderKey(AccountType type) {
		String[] keys = providerKeys.get(type);
		return keys == null ? null : keys[2];
	}

	private static void setKeys(String clientId, String secret, String key, AccountType type) {
		// A later call for the same type replaces all three keys.
		providerKeys.put(type, new String[] { clientId, secret, key });
	}

	private static int getKey(Account account) {
		// A null account maps to -1, and any other account maps to its own id.
		return account == null ? LOCAL_STORAGE_ID : account.getId();
	}

	private static FileProvider newProvider(Account account) {
		if (account == null) {
			// A null account gets a local storage provider with no account config.
			return new LocalStorageProvider(null, CloudCaster.getContext());
		}

		AppLog.debug(TAG, "Creating provider for " + account.getAccountType());
		switch (account.getAccountType()) {
			case LocalStorage:
				// This is an account of type LocalStorage. It is cached under its own id, apart
				// from the null account.
				return new LocalStorageProvider(account, CloudCaster.getContext());
			case Dropbox:
				return new DropboxProvider(account);
			case BoxNET:
				return new BoxProvider(account);
			case GoogleDrive:
				return new GoogleDriveProvider(account);
			case GoogleDocs:
				return new GoogleDocsProvider(account);
			case SkyDrive:
				return new SkyDriveProvider(account);
			case SugarSync:
				return new SugarSyncProvider(account);
			case UbuntuOne:
				return new UbuntuOneProvider(account);
			case Copy:
				return new CopyProvider(account);
			case Bitcasa:
				return new BitcasaProvider(account);
			case SMB:
				return new SmbProvider(account);
			case OnDisk:
				return new OnDiskProvider(account, CloudCaster.getContext());
			case WebDAV:
			// All of these types use the same WebDAV provider.
			case OwnCloud:
			case NetDocuments:
			case DumpTruck:
			case CloudMe:
			case Cubby:
			case DigitalBucket:
			case GoDaddy:
			case HiDrive:
			case LiveDrive:
			case MyDriveCh:
			case WebDe:
			case YandexDisk:
			case MyKolab:
			case Storegate:
				return new WebDavProvider(account);
			// The throw reaches getProvider before its put, so nothing is cached for these types.
			default:
				// AmazonS3, FTP, SFTP, Picasa, Minus, Rackspace, Mega, Huddle: no provider
				throw new UnsupportedOperationException("No provider for account type " + account.getAccountType());
		}
	}
}
