/*
 * Static helpers that create, update, delete and query Favorite rows through the favorites DAO
 * from AppInstance.getDatabaseHelper(). Most failures are logged and reported as a null or false
 * result, while both delete methods log and then rethrow. Favorites are linked to accounts through
 * the account_id column, which deleteFavoritesByAccountId and getFavoritesByAccount filter on;
 * AccountsController.deleteAccount calls the former before removing an account. setDefault clears
 * every favorite flagged isDefault before flagging the chosen one.
 */
package dk.ixmerex.android.cloudcaster.database;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.cloudcaster.AppInstance;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.util.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavoritesController {

	public static final String TAG = "FavoritesController";

	/**
	 * Only SQLException is caught and turned into a null result. Any other exception from the
	 * constructor or DAO reaches the caller.
	 */
	public static Favorite createFavorite(String name, Account account, ProviderFile file) {
		Favorite favorite = null;
		try {
			favorite = new Favorite(name, account, file);
			AppInstance.getDatabaseHelper().getFavoritesDao().create(favorite);
		} catch (SQLException e) {
			AppLog.error(TAG, "Error creating favorite", e);
			favorite = null;
		}
		return favorite;
	}
	
	/**
	 * The name is set on the object before the write, so it stays changed in memory even when the
	 * update fails and null is returned.
	 */
	public static Favorite updateFavorite(Favorite favorite, String name) {
		favorite.setName(name);
		return updateFavorite(favorite);
	}

	public static Favorite updateFavorite(Favorite favorite) {
		try {
			AppInstance.getDatabaseHelper().getFavoritesDao().update(favorite);
		} catch (SQLException e) {
			AppLog.error(TAG, "Error updating favorite", e);
			favorite = null;
		}
		return favorite;
	}

	/**
	 * Never returns false. On failure the original exception is rethrown after logging.
	 */
	public static boolean deleteFavorite(final Favorite favorite) throws SQLException {
		try {
			AppInstance.getDatabaseHelper().getFavoritesDao().delete(favorite);
			return true;
		} catch (Exception e) {			
			AppLog.error(TAG, "Error deleting favorite", e);
			throw e;
		}
	}
	
	/**
	 * A single DELETE removes every favorite whose account_id matches. An account with no
	 * favorites still returns true.
	 */
	public static boolean deleteFavoritesByAccountId(int accountId) throws SQLException {
		try {			
			DeleteBuilder<Favorite, Integer> deleteBuilder = AppInstance.getDatabaseHelper().getFavoritesDao().deleteBuilder();
			deleteBuilder.where().eq("account_id", accountId);
			PreparedDelete<Favorite> prepare = deleteBuilder.prepare();
			AppInstance.getDatabaseHelper().getFavoritesDao().delete(prepare);
			return true;
		} catch (Exception e) {			
			AppLog.error(TAG, "Error deleting favorites for account", e);
			throw e;
		}
	}

	/**
	 * Returns null both when no row has this id and when the query throws.
	 */
	public static Favorite getFavorite(final int favoriteId) {
		Favorite favorite = null;
		try {
			favorite = AppInstance.getDatabaseHelper().getFavoritesDao().queryForId(favoriteId);
		} catch (SQLException e) {
			AppLog.error(TAG, "Error getting favorite", e);
		}
		return favorite;
	}

	/**
	 * Returns null, not an empty list, when the query throws. Sorting uses SQLite's default
	 * case-sensitive order, so "Zeta" comes before "alpha".
	 */
	public static List<Favorite> getFavoritesList() {
		List<Favorite> l = null;
		try {
			QueryBuilder<Favorite, Integer> queryBuilder = AppInstance.getDatabaseHelper().getFavoritesDao().queryBuilder();
			queryBuilder.orderBy("name", true);
			PreparedQuery<Favorite> prepare = queryBuilder.prepare();
			l = AppInstance.getDatabaseHelper().getFavoritesDao().query(prepare);
			if (l == null) {
				l = new ArrayList<Favorite>();
			}
		} catch (SQLException e) {
			AppLog.error(TAG, "Error getting list of favorites", e);
		}
		return l;
	}
	
	/**
	 * An empty list means the account has no favorites, while null means the query failed.
	 */
	public static List<Favorite> getFavoritesByAccount(final int accountId) {
		List<Favorite> l = null;
		try {
			QueryBuilder<Favorite, Integer> queryBuilder = AppInstance.getDatabaseHelper().getFavoritesDao().queryBuilder();
			queryBuilder.where().eq("account_id", accountId);
			
			PreparedQuery<Favorite> prepare = queryBuilder.prepare();
			l = AppInstance.getDatabaseHelper().getFavoritesDao().query(prepare);
			if (l == null) {
				l = new ArrayList<Favorite>();
			}
		} catch (SQLException e) {
			AppLog.error(TAG, "Error getting list of favorites by account id", e);
			l = null;
		}
		return l;
	}
	
	public static boolean setDefault(final Favorite favorite) {
		try {
			//Unset any existing default favorites
			QueryBuilder<Favorite, Integer> queryBuilder = AppInstance.getDatabaseHelper().getFavoritesDao().queryBuilder();
			queryBuilder.where().eq("isDefault", true);
			PreparedQuery<Favorite> prepare = queryBuilder.prepare();
			List<Favorite> l = AppInstance.getDatabaseHelper().getFavoritesDao().query(prepare);
			// Each flagged favorite is cleared and written back one by one. If the chosen favorite
			// was already flagged, it is cleared here and flagged again below.
			for (Favorite f : l) {
				f.setIsDefault(false);
				AppInstance.getDatabaseHelper().getFavoritesDao().update(f);
			}			
			//Set default to selected
			favorite.setIsDefault(true);
			AppInstance.getDatabaseHelper().getFavoritesDao().update(favorite);
			return true;
		} catch (SQLException e) {
			AppLog.error(TAG, "Error setting default favorite", e);
			return false;
		}
	}
}
