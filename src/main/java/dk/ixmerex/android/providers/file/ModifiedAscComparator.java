/*
 * Orders ProviderFile objects for sorting with the oldest modification time first; compare casts
 * both arguments, so any other element type throws ClassCastException.
 */
package dk.ixmerex.android.providers.file;

import java.util.Comparator;

/**
 * Simple comparator which sorts the ProviderFiles based on modification time.
 * Directories always come before files.
 */
public class ModifiedAscComparator implements Comparator {
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareFiles((ProviderFile) o1, (ProviderFile) o2);
	}

	public int compareFiles(ProviderFile file1, ProviderFile file2) {
		int result = -1;
		if(file1.isDirectory() && !file2.isDirectory()) {
			result = -1;
		} else if(!file1.isDirectory() && file2.isDirectory()) {
			result = 1;
		} else {
			// When either date is null the two files count as equal, whatever the other date is.
			if(file1.getModified() == null || file2.getModified() == null) {
				result = 0;
			} else if(file1.getModified().compareTo(file2.getModified()) > 0) {
				result = 1;
			} else if(file1.getModified().compareTo(file2.getModified()) < 0) {
				result = -1;
			} else {
				result = 0;
			}
		}
		return result;
	}
}
