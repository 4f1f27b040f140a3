/*
 * Background task that creates a folder through the account's provider and reports through the
 * callback carried in its FileTaskParams. The first element of files is the parent folder, and
 * path is the new folder's name.
 */
package dk.ixmerex.android.cloudcaster.tasks;

import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.util.AppLog;

public class CreateFolderTask extends BaseFileTask {

  public static final String TAG = CreateFolderTask.class.getSimpleName();

  @Override
  protected Boolean doInBackground(Object... params) {
    return createFolder((FileTaskParams[]) params);
  }

  protected Boolean createFolder(FileTaskParams... params) {
    Boolean result = false;
    try {
      // The status stays STATUS_CREATING_FOLDER on both success and failure; the Boolean result is
      // what tells them apart.
      status = STATUS_CREATING_FOLDER;

      FileTaskParams param = params[0];
      // The callback is taken from the parameters so that onPostExecute has someone to notify.
      callback = param.callback;
      Account account = param.account;
      ProviderFile parentFolder = param.files.get(0);
      String folderName = param.path;

      ProviderFile folder = ProviderFactory.getProvider(account).getChildFile(parentFolder, folderName);
      // Success means the provider returned a non-null child file for the given name.
      result = (folder != null);
    } catch (Exception ex) {
      AppLog.error(TAG, "Error when creating folder", ex);
      // The exception message is handed to the callback as its error text.
      errorMessage = ex.getMessage();
      result = false;
    }
    return result;
  }
}
