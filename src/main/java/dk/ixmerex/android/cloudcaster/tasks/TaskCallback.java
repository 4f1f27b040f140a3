/*
 * Receives a file task's outcome: a success flag, a status code and an optional error message.
 */
package dk.ixmerex.android.cloudcaster.tasks;

public interface TaskCallback {
  public void onTaskFinished(boolean success, int resultCode,
      String errorMessage);
}
