package dk.ixmerex.android.cloudcaster.tasks;

import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;

import dk.ixmerex.android.cloudcaster.AccountFragment;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.util.AppLog;

/**
 * Tests an account's provider connection off the UI thread and passes the outcome to an
 * AccountFragment.
 */
public class ProviderLoginTask extends AsyncTask<Object, Void, Boolean> {

  /**
   * Stays empty on success, so the fragment receives an empty string rather than null.
   */
  String errorMessage = "";
  ActionBarActivity activity;
  AccountFragment callback;

  @Override
  protected Boolean doInBackground(Object... params) {
    return loginInBackground(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    notifyLoginResult(result);
  }

  /**
   * Runs in a background thread. Do not update UI from this code
   */
  protected Boolean loginInBackground(Object... param) {
    try {
      // Expected parameter order is activity, AccountFragment, Account. If a cast fails before the
      // callback is assigned, the error is logged and nothing is reported.
      activity = (ActionBarActivity) param[0];
      callback = (AccountFragment) param[1];
      Account account = (Account) param[2];

      FileProvider provider = ProviderFactory.getProvider(account);
      // The connection test's result becomes the task result.
      return provider.testConnection();
    } catch (Exception ex) {
      errorMessage = ex.getMessage();
      AppLog.error("CloudCaster.ProviderLogin", "Error in login async task: " + errorMessage, ex);
      return false;
    }
  }

  /**
   * Notify UI when login task is finished.
   */
  protected void notifyLoginResult(Boolean success) {
    if (callback != null) {
      callback.onLoginResult(success, errorMessage);
    }
  }
}
