/*
 * ORMLite open helper for the SQLite file cloudcaster.db at schema version 1. It creates the
 * Account and Favorite tables on first open and hands out one lazily built DAO per table, which
 * the controllers reach through the getters. close() drops both DAOs, so the next getter call
 * builds fresh ones.
 */
package dk.ixmerex.android.cloudcaster.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.util.AppLog;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String TAG = "DatabaseHelper";
	/**
	 * Passed to the superclass. When the stored schema version is lower, Android calls onUpgrade,
	 * which here only logs the two versions.
	 */
	private final static int DATABASE_VERSION = 1;

	private Dao<Account, Integer> accountDao = null;
	private Dao<Favorite, Integer> favoriteDao = null;

	public DatabaseHelper(Context context) {
		super(context, "cloudcaster.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		AppLog.info(TAG, "Creating database for the first time");

		// A failure is logged and not rethrown, so whatever opened the database gets no exception.
		try {
			// Create tables
			TableUtils.createTable(connectionSource, Account.class);
			TableUtils.createTable(connectionSource, Favorite.class);
		} catch (SQLException e) {
			// Init database failed
			AppLog.error(DatabaseHelper.class.getName(), "Unable to create databases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		AppLog.info(TAG, "Updating database from version " + oldVersion + " to " + newVersion);
	}

	public Dao<Account, Integer> getAccountDao() throws SQLException {
		// Built on the first call and reused after that.
		if (accountDao == null) {
			accountDao = getDao(Account.class);
		}
		return accountDao;
	}

	public Dao<Favorite, Integer> getFavoritesDao() throws SQLException {
		if (favoriteDao == null) {
			favoriteDao = getDao(Favorite.class);
			// With the object cache on, lookups for the same id return the same Favorite instance,
			// so a change made through one reference is seen by all holders of it.
			favoriteDao.setObjectCache(true);
		}
		return favoriteDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		super.close();
		// Reset after the superclass closes, so DAOs bound to the closed connection are not handed
		// out again.
		accountDao = null;
		favoriteDao = null;
	}
}
