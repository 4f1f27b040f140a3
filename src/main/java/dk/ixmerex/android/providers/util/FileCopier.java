/*
 * Runs cp and ls through ShellManager.open and maps their results: copy reports only whether the
 * command exited with 0, and listFilesAsRoot turns ls output into ProviderFile children of the
 * given folder. Errors are logged, never thrown: copy gives false and the listing gives whatever
 * entries were read before the failure.
 */
package dk.ixmerex.android.providers.util;

import com.rootshell.lib.execution.ShellManager;

import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** File operations on paths the app can't read itself, run in a root shell. */
public class FileCopier {

	public static boolean copy(String source, String target, boolean recursive, boolean preserve) {
		try {
			// Each path goes through quote, so spaces and other shell characters stay part of the
			// name.
			Process shell = ShellManager.open("cp " + (recursive ? "-r " : "") + (preserve ? "-p " : "") + quote(source) + " " + quote(target));
			return shell.waitFor() == 0;
		} catch (Exception ex) {
			AppLog.error("FileCopier", "Error copying " + source + " as root", ex);
			return false;
		}
	}

	public static List<ProviderFile> listFilesAsRoot(ProviderFile folder, boolean directoriesOnly, AccountType accountType) {
		List<ProviderFile> files = new ArrayList<ProviderFile>();
		Process shell = null;
		try {
			// -a includes hidden entries and -p marks directories with a trailing slash, which the
			// loop uses to tell them apart.
			shell = ShellManager.open("ls -a -p " + quote(folder.getPath()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(shell.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				boolean isDirectory = line.endsWith("/");
				String name = isDirectory ? line.substring(0, line.length() - 1) : line;
				if (name.length() == 0 || name.equals(".") || name.equals("..") || (directoriesOnly && !isDirectory)) {
					continue;
				}
				ProviderFile file = new ProviderFile(folder, accountType);
				file.setName(name);
				// Example: folder /data and the line app/ give the directory path /data/app/.
				file.setPath(StringUtils.formatPath(folder.getPath() + "/" + name, isDirectory));
				file.setDirectory(isDirectory);
				files.add(file);
			}
			shell.waitFor();
		} catch (Exception ex) {
			AppLog.error("FileCopier", "Error listing " + folder.getPath() + " as root", ex);
		} finally {
			if (shell != null) {
				shell.destroy();
			}
		}
		return files;
	}

	private static String quote(String path) {
		// Wraps the path in single quotes and turns each inner quote into '\'' so the shell
		// rejoins it, e.g. it's becomes 'it'\''s'.
		return "'" + path.replace("'", "'\\''") + "'";
	}
}
