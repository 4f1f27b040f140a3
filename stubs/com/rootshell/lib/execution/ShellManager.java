/*
 * Stand-in for the root-shell library (com.rootshell.lib), which no registry serves:
 * runs commands in "su" shells and closes the shells still open.
 */
package com.rootshell.lib.execution;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShellManager {
	private static final List<Process> shells = new ArrayList<Process>();

	public static synchronized Process open(String command) throws IOException {
		Process shell = new ProcessBuilder("su", "-c", command).start();
		shells.add(shell);
		return shell;
	}

	public static synchronized void closeAll() {
		for (Process shell : shells) {
			shell.destroy();
		}
		shells.clear();
	}
}
