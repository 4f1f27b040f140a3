/*
 * Orders ProviderFile entries with directories before files and, within each group, by name in
 * descending order, ignoring case.
 */
package dk.ixmerex.android.providers.file;

import java.util.Comparator;

public class ReverseFoldersFirstComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		ProviderFile file1 = (ProviderFile) o1;
		ProviderFile file2 = (ProviderFile) o2;

		return compareFilesReversed(file1, file2);
	}

	public int compareFilesReversed(ProviderFile file, ProviderFile other) {
		if (file.isDirectory() && !other.isDirectory()) {
			return -1;
		}

		if (!file.isDirectory() && other.isDirectory()) {
			return 1;
		}

		// Swapping the operands reverses name order, so "b" sorts before "a". The directory checks
		// above are not swapped, so folders stay first.
		return (other.getName().compareToIgnoreCase(file.getName()));
	}
}
