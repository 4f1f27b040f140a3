/*
 * Carries the inputs of a file task and the callback that receives its result. The provider
 * constructor wraps its single source file in files. The local-file constructor leaves files null,
 * so tasks that read files.get(0) need the provider constructor.
 */
package dk.ixmerex.android.cloudcaster.tasks;

import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.providers.file.ProviderFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTaskParams {

  public Account account;
  public File localFile;
  public String path;
  public List<ProviderFile> files;
  public TaskCallback callback;

  boolean flagOne = false;
  boolean flagTwo = false;
  
  public FileTaskParams(TaskCallback callback, Account account, ProviderFile source, String destinationPath) {
    this.callback = callback;
    this.account = account;
    this.files = new ArrayList<ProviderFile>();
    this.files.add(source);
    this.path = destinationPath;
  }

  public FileTaskParams(TaskCallback callback, File localFile) {
    this.callback = callback;
    this.localFile = localFile;
  }
}
