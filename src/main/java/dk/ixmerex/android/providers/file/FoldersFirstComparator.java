package dk.ixmerex.android.providers.file;

import java.util.Comparator;

public class FoldersFirstComparator implements Comparator<Object> {

	/**
	 * Elements that are not ProviderFile throw ClassCastException, and two entries of the same
	 * kind need non-null names.
	 */
	public int compare(Object o1, Object o2) {
		ProviderFile file1 = (ProviderFile) o1;
		ProviderFile file2 = (ProviderFile) o2;

		return compareFiles(file1, file2);
			
	}

	/**
	 * Directories should always appear before files with folders sorted
	 * alphabetically first and files ordered after.
	 **/
	public int compareFiles(ProviderFile file, ProviderFile other) {
		if (file.isDirectory() && !other.isDirectory()) {
			return -1;
		}

		if (!file.isDirectory() && other.isDirectory()) {
			return 1;
		}

		// Entries of the same kind sort by name ignoring case, so "b" comes before "C".
		return (file.getName().compareToIgnoreCase(other.getName()));
	}

}
