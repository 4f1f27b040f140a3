/*
 * Static helpers that read and write Account rows through the account DAO, fetched from
 * AppInstance.getDatabaseHelper() on every call. Most methods catch any exception, log it under
 * TAG and report failure by returning null, an empty list or nothing, so callers check results
 * rather than catch. deleteAccount is the exception: it throws, and it removes the account's
 * favorites through FavoritesController before the account row itself.
 */
package dk.ixmerex.android.cloudcaster.database;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import dk.ixmerex.android.cloudcaster.CloudCaster;
import dk.ixmerex.android.cloudcaster.R;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.AppInstance;
import dk.ixmerex.android.util.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountsController {

	public static final String TAG = "AccountsController";

	/**
	 * The creation date is set on the object before the insert. The same instance is returned on
	 * success, and null if the insert throws.
	 */
	public static Account createAccount(Account account) {
		try {
			account.setCreatedDate(new Date());
			AppInstance.getDatabaseHelper().getAccountDao().create(account);
		} catch (Exception e) {
			AppLog.error(TAG, "Error creating account", e);
			account = null;
		}
		return account;
	}

	/**
	 * A null result means the update threw. A non-null result is the caller's own object.
	 */
	public static Account updateAccount(Account account) {
		try {
			AppInstance.getDatabaseHelper().getAccountDao().update(account);
		} catch (Exception e) {
			AppLog.error(TAG, "Error updating account", e);
			account = null;
		}
		return account;
	}

	/**
	 * Loads the stored column values into the given object. Failures are only logged, so the
	 * caller cannot tell whether the fields were reloaded.
	 */
	public static void refreshAccount(Account account) {
		try {
			AppInstance.getDatabaseHelper().getAccountDao().refresh(account);
		} catch (Exception e) {
			AppLog.error(TAG, "Error refreshing account", e);
		}
	}

	public static void storeAccountRefreshToken(Account account, String newRefreshToken) {
		try {
			// Reloading first means the following full-row update writes the stored values back
			// along with the new key, not whatever stale fields the caller's copy held.
			AppInstance.getDatabaseHelper().getAccountDao().refresh(account);
			account.setAccessKey(newRefreshToken);
			// updateAccount catches and logs its own failures, so a failed write does not reach
			// the catch below.
			updateAccount(account);
		} catch (Exception e) {
			AppLog.error(TAG, "Error refreshing account", e);
		}
	}

	/**
	 * Never returns false. A failure in either delete is logged and replaced by a new Exception
	 * carrying the account name and the localized err_delete_account text.
	 */
	public static boolean deleteAccount(Account account) throws Exception {
		try {
			FavoritesController.deleteFavoritesByAccountId(account.getId());
			AppInstance.getDatabaseHelper().getAccountDao().delete(account);
			return true;
		} catch (Exception e) {
			AppLog.error(TAG, "Error deleting account", e);			
			throw new Exception(account.getName() + ": " + CloudCaster.getContext().getString(R.string.err_delete_account));
		}
	}

	/**
	 * Returns null both when no row has this id and when the query throws.
	 */
	public static Account getAccount(final int accountId) {
		Account account = null;
		try {
			account = AppInstance.getDatabaseHelper().getAccountDao().queryForId(accountId);
		} catch (Exception e) {
			AppLog.error(TAG, "Error getting account", e);
			account = null;
		}
		return account;
	}

	public static Account getAccountByName(final String name) {
		try {
			// The name is bound through SelectArg as a query parameter instead of being written
			// into the SQL text.
			SelectArg selectArg;
			selectArg = new SelectArg();
			selectArg.setValue(name);
			QueryBuilder<Account, Integer> queryBuilder = AppInstance.getDatabaseHelper().getAccountDao().queryBuilder();
			queryBuilder.where().eq("name", selectArg);
			PreparedQuery<Account> prepare = queryBuilder.prepare();
			List<Account> list = AppInstance.getDatabaseHelper().getAccountDao().query(prepare);
			// If several rows share the name, the first one the database returns is used.
			if (list != null && list.size() >= 1) {
				return list.get(0);
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Error getting account by name: " + name, e);
		}
		return null;
	}

	/**
	 * For example, when AppInstance.ready is false and requireProLicense is true, at most 2
	 * accounts come back; with requireProLicense false, at most 1.
	 */
	public static List<Account> getAccountsList(final boolean requireProLicense) {
		List<Account> l = null;
		try {
			QueryBuilder<Account, Integer> queryBuilder = AppInstance.getDatabaseHelper().getAccountDao().queryBuilder();
			// NOCASE makes "beta" sort between "Alpha" and "Charlie" instead of after both.
			queryBuilder.orderByRaw("name COLLATE NOCASE");			
			if (!AppInstance.ready) {
				queryBuilder.limit(requireProLicense ? 2l : 1l);
			}
			PreparedQuery<Account> prepare = queryBuilder.prepare();
			l = AppInstance.getDatabaseHelper().getAccountDao().query(prepare);
			// The result is never null; failures yield an empty list.
			if (l == null) {
				l = new ArrayList<Account>();
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Error getting list of accounts", e);
			l = new ArrayList<Account>();
		}
		return l;
	}
}
