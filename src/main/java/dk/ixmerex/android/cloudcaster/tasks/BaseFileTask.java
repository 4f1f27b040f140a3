/*
 * Base for file AsyncTasks that report to a TaskCallback. Subclasses set callback, status and
 * errorMessage in doInBackground. onPostExecute passes them on through notifyResult, which clears
 * the callback so later calls report nothing. Cancellation reports STATUS_CANCELLED with no
 * message.
 */
package dk.ixmerex.android.cloudcaster.tasks;

import android.os.AsyncTask;

public abstract class BaseFileTask extends AsyncTask<Object, Integer, Boolean> {

  public static final String TAG = BaseFileTask.class.getSimpleName();

  /**
   * Pre task
   */
  public static int STATUS_IDLE = 0;
  /**
   * When task is cancelled
   */
  public static int STATUS_CANCELLED = 1;

  public static int STATUS_NOT_FOUND = 3;

  public static int STATUS_EXISTS = 4;

  public static int STATUS_DENIED = 5;

  public static int STATUS_FAILED = 6;

  public static int STATUS_DONE = 7;

  public static int STATUS_CREATING_FOLDER = 8;

  /**
   * Set by the subclass from its parameters, typically inside doInBackground; if it is null,
   * results are dropped.
   */
  protected TaskCallback callback;
  protected String errorMessage = null;
  protected int status = STATUS_IDLE;

  @Override
  protected void onPostExecute(Boolean result) {
    notifyResult(result);
  }

  @Override
  protected void onCancelled() {
    if (callback != null) {
      callback.onTaskFinished(false, STATUS_CANCELLED, null);
    }
  }

  protected void notifyResult(Boolean result) {
    if (callback != null) {
      callback.onTaskFinished(result, status, errorMessage);
    }
    // Cleared after reporting, so each task reports success or failure at most once.
    callback = null;
  }
}
