/*
 * Holds the application's process-wide state in static fields and runs its one-time startup. The
 * first getInstance call creates the object and starts a background thread whose InitTask calls
 * initialize. Initialize then, in a fixed order, sets up preferences and locale, crypto, storage
 * watching, logging, directories, the primary module, the battery monitor and provider keys.
 * Getters backed by preferences resolve the folders, the pin timeout and the media server port,
 * filling in and saving defaults when a value is missing or cannot be parsed. The pin lock helpers
 * compare the last active timestamp against the timeout, then close the screen and possibly send
 * the user back to login.
 */
package dk.ixmerex.android.cloudcaster;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import dk.ixmerex.android.cloudcaster.database.DatabaseHelper;
import dk.ixmerex.android.cloudcaster.helpers.AppUtils;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.CryptoUtil;
import dk.ixmerex.android.util.DisplayUtils;
import dk.ixmerex.android.util.StringHelper;
import dk.ixmerex.android.util.battery.BatteryMonitor;
import dk.ixmerex.android.util.common.helper.AppHelper;
import dk.ixmerex.android.util.init.AppInitializer;
import dk.ixmerex.android.util.modules.PrimaryModule;
import dk.ixmerex.android.util.preferences.PreferenceHelper;
import dk.ixmerex.android.util.storage.StorageVolumes;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Date;
import java.util.Locale;

import org.jupnp.android.AndroidUpnpService;

public class AppInstance
{
    /**
     * Guards creation of the singleton and of the primary module, battery monitor and database
     * helper, which all share this one lock.
     */
    private static final Object         instanceLock        = new Object();
    /**
     * Guards only the lazy load of the shared preferences and is kept separate from instanceLock.
     */
    private static final Object         preferencesLock     = new Object();
    public static AppHelper             helper              = null;
    private static AppInstance instance;
    private static boolean              initialized         = false;
    public static boolean               ready;
    public static boolean               debuggable;
    public static Locale                locale              = null;

    private static AndroidUpnpService   upnpService         = null;

    private static SharedPreferences    preferences         = null;
    private static BroadcastReceiver    mediaReceiver       = null;
    private static boolean              storageMounted      = false;
    private static boolean              storageWritable     = false;

    private static BatteryMonitor         batteryMonitor      = null;
    private static DatabaseHelper       databaseHelper      = null;
    /**
     * Milliseconds since the epoch of the last activity while the pin was verified; 0 makes the
     * next pin check count as timed out.
     */
    private static long                 lastActiveTime      = 0;
    /**
     * Set through setPinVerified and cleared whenever a pin check locks the app.
     */
    private static boolean              pinVerified         = false;

    private static boolean              active              = false;

    /**
     * Lazily creates the single instance under instanceLock and starts initialization on a thread
     * named "Initialize". The call returns before setup finishes, so callers that need finished
     * setup check isInitialized. The thread is started only by the call that creates the instance.
     */
    public static AppInstance getInstance()
    {
        synchronized (AppInstance.instanceLock)
        {
            if(AppInstance.instance == null)
            {
                AppInstance.instance = new AppInstance(CloudCaster.getContext());
                new Thread(null, AppInstance.instance.initTask, "Initialize").start();
            }
        }

        return AppInstance.instance;
    }

    private AppInstance(Context context)
    {
    }


    /**
     * Synchronized so concurrent initialization calls run one after another. The initialized flag
     * is set only after every step returns, which makes later calls no-ops; an exception out of a
     * step leaves it false, so a later call starts over.
     */
    synchronized void initialize(Context context)
    {
        if(!initialized)
        {
            // Without a context none of the steps below can run, so the process is ended instead.
            if(context == null)
                Process.killProcess(Process.myPid());
            else
            {
                context = context.getApplicationContext();

                // Resetting the stamp to 0 means the next pin check sees a timeout.
                lastActiveTime = 0;

                // initialize cookies
                initCookies();

                // Upgrade preferences/settings etc.
                upgradePreferences();

                // Encryption key init
                CryptoUtil.init();

                // external storage receiver
                registerMediaReceiver();

                // configure library logging
                configureLogging();

                AppInitializer.getInstance().initialize(context);

                // ensure that our private directory is created
                ensurePrivateDirectory(context);

                // start primary module
                startPrimaryModule();

                // start battery monitor
                startBatteryMonitor();

                // configure library defaults
                configureDefaults();

                // Run encryption check
                logStartupChecks();

                initialized = true;


            }
        }
    }

    /**
     * Installs a process-wide cookie manager for java.net connections on API 11 and later; older
     * versions get no default handler.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initCookies()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            CookieHandler.setDefault(new CookieManager());
    }

    private void logStartupChecks()
    {
        // Runs only when full logging is on, and any failure is logged so startup continues.
        if(AppLog.isLoggingAll())
        {
            try
            {
                File databaseFile = CloudCaster.getContext().getDatabasePath("cloudcaster.db");
                // Creates the temp folder so the report describes a folder that exists.
                new File(getTempFolder()).mkdirs();

                AppLog.verbose("AppInstance", "--------------------------------------------------------");
                AppLog.verbose("AppInstance", "CloudCaster Startup Checks");
                AppLog.verbose("AppInstance", "--------------------------------------------------------");
                AppLog.verbose("AppInstance", "Encryption check  : " + (CryptoUtil.checkEncryption() ? "Passed" : "Failed"));
                AppLog.verbose("AppInstance", "Encryption mode   : " + (CryptoUtil.isLegacyMode() ? "Legacy" : "Direct"));
                AppLog.verbose("AppInstance", "Default temp dir  : " + getTempFolder());
                AppLog.verbose("AppInstance", "Java temp dir     : " + System.getProperty("java.io.tmpdir"));
                // File.length returns 0 when the database file does not exist yet.
                AppLog.verbose("AppInstance", "Database file size: " + databaseFile.length() + " bytes");
                AppLog.verbose("AppInstance", "--------------------------------------------------------");
            }
            catch(Exception e)
            {
                AppLog.error("AppInstance", "Error running compatibility check", e);
            }
        }
    }

    /**
     * IO errors are logged rather than thrown, so a missing directory does not stop
     * initialization.
     */
    private synchronized void ensurePrivateDirectory(Context context)
    {
        try
        {
            createDirectoryIfMissing(context);
        }
        catch(IOException e)
        {
            AppLog.error("AppInstance", "Cannot initialize private directory", e);
        }
    }

    private void createDirectoryIfMissing(Context context) throws IOException
    {
        String baseDir = getBaseDirectory(context);
        File dir = new File(baseDir);
        if (!dir.exists())
        {
            if(AppLog.isLoggingAll()) {
                AppLog.verbose("AppInstance", "Creating directory " + baseDir);
            }
            // mkdirs also creates missing parent folders; its false result is not checked.
            dir.mkdirs();
        }
    }

    private String getBaseDirectory(Context context)
    {
        // Uses the app's folder on external storage when an SD card is mounted, otherwise the
        // internal files directory.
        return DisplayUtils.isSdCardMounted() ? getExternalDataDir() : context.getFilesDir().getAbsolutePath();
    }

    /**
     * Maps a stored language code to a Locale and applies it through updateLocale. The four region
     * codes become a language plus a country, for example "pt-BR" gives pt_BR. Null, empty,
     * "default" or the current configuration's language fall back to Locale.getDefault(). Any
     * other value, such as "de", becomes a language-only Locale. Errors are logged, not thrown.
     */
    public static void setLanguage(String lang)
    {
        try
        {
            Configuration currentConfig = CloudCaster.getContext().getResources().getConfiguration();

            if("pt-BR".equals(lang))
                locale = new Locale("pt", "BR");
            else if("pt-PT".equals(lang))
                locale = new Locale("pt", "PT");
            else if("zh-CN".equals(lang))
                locale = new Locale("zh", "CN");
            else if("zh-TW".equals(lang))
                locale  = new Locale("zh", "TW");
            else if(StringHelper.isEmpty(lang) || lang.equals("default") || currentConfig.locale.getLanguage().equals(lang))
                locale = Locale.getDefault();
            else
                locale = new Locale(lang);

            updateLocale();
        }
        catch(Exception e)
        {
            AppLog.error("AppInstance", "Error setting custom language", e);
        }
    }

    /**
     * Does nothing until setLanguage has chosen a locale. It compares only the language part, so
     * when the configuration already shows that language, including a change of country alone,
     * nothing is updated. Otherwise both the JVM default and the resources configuration are
     * switched.
     */
    public static void updateLocale()
    {
        // Force local language if different from default
        if(locale != null)
        {
            try
            {
                // Check current language
                Configuration currentConfig = CloudCaster.getContext().getResources().getConfiguration();
                if(currentConfig != null && ! currentConfig.locale.getLanguage().equals(locale.getLanguage()))
                {
                    Locale.setDefault(locale);
                    currentConfig.locale = locale;

					CloudCaster.getContext().getResources().updateConfiguration(currentConfig, CloudCaster.getContext().getResources().getDisplayMetrics());
                }
            }
            catch(Exception e)
            {
                AppLog.error("AppInstance", "Error setting locale", e);
            }
        }
    }

    public static void setUpnpService(AndroidUpnpService service)
    {
        upnpService = service;
    }

    public static AndroidUpnpService getUpnpService()
    {
        return upnpService;
    }

    /**
     * Also stamps the activity time when verified; passing false leaves the old stamp.
     */
    public static void setPinVerified(boolean verified)
    {
        pinVerified = verified;
        updateLastActiveTime();
    }

    public static void updateLastActiveTime()
    {
        // Stamps only while verified, so activity without a verified pin does not extend the
        // session.
        if(pinVerified)
            lastActiveTime = (new Date()).getTime();
    }

    /**
     * Locks only when a pin is enabled, a pin other than "0" is stored, and either the pin is
     * unverified or the timeout has passed. Example: with a 10 s timeout and last activity 12 s
     * ago, 12000 > 10000, so the activity closes and the login screen opens on a cleared task.
     */
    public static void enforcePinLock(ActionBarActivity activity)
    {
        // Check pincode for activity if needed
        int pinTimeout = getPinTimeoutMillis();
        if(getPreferences().getBoolean("use_security_pincode", false) &&
                ! getPreferences().getString("security_pincode", "0").equals("0") &&
                ((new Date()).getTime() - lastActiveTime > pinTimeout || pinVerified == false))
        {
            pinVerified = false;
            activity.finish();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Runs the same check as enforcePinLock for preference screens, but only finishes the screen
     * and opens no login screen.
     */
    public static void enforcePinLockPreference(PreferenceActivity activity)
    {
        // Check pincode for activity if needed
        int pinTimeout = getPinTimeoutMillis();
        if(getPreferences().getBoolean("use_security_pincode", false) &&
                ! getPreferences().getString("security_pincode", "0").equals("0") &&
                ((new Date()).getTime() - lastActiveTime > pinTimeout || pinVerified == false))
        {
            pinVerified = false;
            activity.finish();
        }
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Maps the external storage state to the two flags: mounted gives both true, read-only gives
     * mounted true and writable false, and anything else gives both false.
     */
    final void updateStorageState()
    {
        try
        {
			final String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state))
				storageMounted = storageWritable = true;
			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
				storageMounted = !(storageWritable = false);
			else
				storageMounted = storageWritable = false;
        }
        catch(Exception e)
        {
            AppLog.error("AppInstance", " Error updating external storage state", e);
        }
    }

    public static boolean isStorageMounted()
    {
        return storageMounted;
    }

    /**
     * Builds the external storage root + "/Android/data/" + package name; it does not check that
     * storage is mounted.
     */
    public String getExternalDataDir()
    {
        String storageDir = Environment.getExternalStorageDirectory().toString();
        StringBuffer extStorageDir = new StringBuffer(storageDir);
        extStorageDir.append("/");
        extStorageDir.append("Android").append("/").append("data").append("/").append(CloudCaster.getContext().getPackageName());
        return extStorageDir.toString();
    }

    private void registerMediaReceiver()
    {
        mediaReceiver = new CloudCasterReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file URI, and a filter without a data scheme would not match
        // them.
        filter.addDataScheme("file");
        CloudCaster.getContext().registerReceiver(mediaReceiver, filter);

        // The receiver only reports later changes, so the current state is read once here.
        updateStorageState();
    }

    private void configureLogging()
    {
        dk.ixmerex.android.util.AppLog.setLoggerName("dk.ixmerex.android.cloudcaster");
        dk.ixmerex.android.providers.util.AppLog.setTag("dk.ixmerex.android.cloudcaster");
        // Debuggable builds log at VERBOSE and other builds only at ERROR, for both logging
        // classes.
        AppInstance.debuggable = (0 != (CloudCaster.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if(debuggable)
        {
            dk.ixmerex.android.util.AppLog.setLevelThreshold(Log.VERBOSE);
            dk.ixmerex.android.providers.util.AppLog.setLogLevel(Log.VERBOSE);
        }
        else
        {
            dk.ixmerex.android.util.AppLog.setLevelThreshold(Log.ERROR);
            dk.ixmerex.android.providers.util.AppLog.setLogLevel(Log.ERROR);
        }

        // The verbose_logging preference, off by default, is applied after the build-based
        // thresholds.
        AppUtils.enableLogging(null, getPreferences().getBoolean("verbose_logging", false));
    }

    private void configureDefaults()
    {
        // Each setter takes consecutive entries of the key array; the last provider takes three
        // entries, indices 12 to 14.
        ProviderFactory.setDropboxKeys(CloudRailKeys.keys[0], CloudRailKeys.keys[1]);
        ProviderFactory.setBoxKeys(CloudRailKeys.keys[2], CloudRailKeys.keys[3]);
        ProviderFactory.setGoogleKeys(CloudRailKeys.keys[4], CloudRailKeys.keys[5]);
        ProviderFactory.setSkyDriveKeys(CloudRailKeys.keys[6], CloudRailKeys.keys[7]);
        ProviderFactory.setCopyKeys(CloudRailKeys.keys[8], CloudRailKeys.keys[9]);
        ProviderFactory.setBitcasaKeys(CloudRailKeys.keys[10], CloudRailKeys.keys[11]);
        ProviderFactory.setSugarSyncKeys(CloudRailKeys.keys[12], CloudRailKeys.keys[13], CloudRailKeys.keys[14]);
    }

    /**
     * Creates the module once but calls start on every call; the shared instanceLock serializes
     * this with the other lazy singletons.
     */
    public static void startPrimaryModule()
    {
        synchronized(instanceLock)
        {
            if(primaryModule == null)
                primaryModule = new PrimaryModule();
            primaryModule.start(CloudCaster.getContext());
        }
    }

    private static PrimaryModule primaryModule;


    /**
     * Works like startPrimaryModule: one monitor, registered again on each call.
     */
    public static void startBatteryMonitor()
    {
        synchronized (instanceLock)
        {
            if (batteryMonitor == null)
                batteryMonitor = new BatteryMonitor();
            batteryMonitor.register(CloudCaster.getContext());
        }
    }

    /**
     * Writes the pin defaults once, guarded by the pincode_settings_set flag, and fills language
     * and startup view only when absent, so user choices survive restarts. The folder getters run
     * for their side effect of resolving, saving and creating each folder, and the temp folder is
     * also pushed into java.io.tmpdir. The finally block applies the stored language even if a
     * step failed.
     */
    private void upgradePreferences()
    {
        try
        {
            SharedPreferences prefs = getPreferences();
            try
            {
                if(! prefs.getBoolean("pincode_settings_set", false))
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("use_security_pincode", false);
                    editor.putString("security_pincode", "0");
                    editor.putString("pin_timeout_seconds", "10");
                    editor.putBoolean("pincode_settings_set", true);
                    // commit writes synchronously, so the flag is stored before startup continues.
                    editor.commit();
                }

                // Set default language
                if (!prefs.contains("language"))
                    PreferenceHelper.putString(prefs, "language", "default");

                // Set default startup view
                if (!prefs.contains("startup_view"))
                    PreferenceHelper.putString(prefs, "startup_view", "0");

                setTempFolder(getTempFolder());
                getBackupFolder();
                getDownloadFolder();
            }
            catch(Exception e)
            {
                AppLog.error("AppInstance", " Error upgrading preferences from settings table", e);
            }
        }
        catch(Exception e)
        {
            AppLog.error("AppInstance", "Error when setting up preferences", e);
        }
        finally
        {
            setLanguage(getPreferences().getString("language", "default"));
        }
    }

    /**
     * Loads the default shared preferences once under preferencesLock; the reference is returned
     * outside the lock because it does not change after the first load.
     */
    public static SharedPreferences getPreferences()
    {
        synchronized(preferencesLock)
        {
            if(preferences == null)
                preferences = PreferenceManager.getDefaultSharedPreferences(CloudCaster.getContext());
        }

        return preferences;
    }

    public static void setTempFolder(String tempDir)
    {
        PreferenceHelper.putString(getPreferences(), "temp_folder", tempDir);
        // Later java.io temp files in this process use this folder.
        System.setProperty("java.io.tmpdir", tempDir);
    }

    public static void setBackupFolder(String backupDir)
    {
        PreferenceHelper.putString(getPreferences(), "backup_folder", backupDir);
    }

    public static void setDownloadFolder(String downloadDir)
    {
        PreferenceHelper.putString(getPreferences(), "download_folder", downloadDir);
    }

    public static String getTempFolder()
    {
        return resolveFolder("temp_folder", "/Android/data/dk.ixmerex.android.cloudcaster/files/temp/");
    }

    public static String getBackupFolder()
    {
        return resolveFolder("backup_folder", "/CloudCaster/backup/");
    }

    public static String getDownloadFolder()
    {
        return resolveFolder("download_folder", "/CloudCaster/download/");
    }

    /**
     * A stored value wins. Otherwise the path is the first storage volume plus the default suffix,
     * or the internal files directory when no volume is listed, and it is saved so later calls
     * return the same path. For a first volume P, the backup folder becomes P +
     * "/CloudCaster/backup/". The folder is created on every call; if resolving throws before a
     * path is built, null is returned and nothing is created.
     */
    private static String resolveFolder(String key, String defaultFolder)
    {
        String folder = getPreferences().getString(key, null);
        if(folder == null)
        {
            try
            {
                if(StorageVolumes.getStoragePaths().size() > 0)
                {
                    folder = StorageVolumes.getStoragePaths().get(0) + defaultFolder;
                    // The field is already loaded by the getPreferences call above.
                    PreferenceHelper.putString(preferences, key, folder);
                }
                else
                {
                    folder = new File(CloudCaster.getContext().getFilesDir(), defaultFolder).getAbsolutePath();
                    PreferenceHelper.putString(preferences, key, folder);
                }
            }
            catch(Exception e)
            {
                AppLog.error("AppInstance", "Error getting dir", e);
            }
        }

        if(folder != null)
            new File(folder).mkdirs();

        return folder;
    }

    /**
     * Parses the stored seconds and returns milliseconds, so "10" gives 10000. A value that fails
     * to parse is reset to "10", and the default 10000 is returned.
     */
    public static int getPinTimeoutMillis()
    {
        int seconds = 10;
        try
        {
            seconds = Integer.valueOf(getPreferences().getString("pin_timeout_seconds", "10"));
        }
        catch(Exception e)
        {
            PreferenceHelper.putString(getPreferences(), "pin_timeout_seconds", "10");
        }
        return seconds * 1000;
    }
    /**
     * Follows the pin timeout's pattern: a port that fails to parse is reset to 37146, and that
     * port is returned.
     */
    public static int getMediaServerPort()
    {
        int portNumber = 37146;
        try
        {
            portNumber = Integer.valueOf(getPreferences().getString("media_server_port", "37146"));
        }
        catch(Exception e)
        {
            PreferenceHelper.putString(getPreferences(), "media_server_port", "37146");
        }
        return portNumber;
    }

    /**
     * Fetches a helper from OpenHelperManager when none is cached or the cached one is no longer
     * open, replacing the closed one.
     */
    public static DatabaseHelper getDatabaseHelper()
    {
        synchronized (instanceLock)
        {
            if (databaseHelper == null || ! databaseHelper.isOpen())
            {
                databaseHelper = OpenHelperManager.getHelper(CloudCaster.getContext(), DatabaseHelper.class);
            }
        }

        return databaseHelper;
    }

    public static int getThemeResId()
    {
        return R.style.CloudCasterLightTheme;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        AppInstance.active = active;
    }

    /**
     * Created during construction, so getInstance can hand it to the new thread right after the
     * constructor returns.
     */
    Runnable initTask = new InitTask(this);
}
