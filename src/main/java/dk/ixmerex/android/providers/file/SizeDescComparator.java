/*
 * Orders ProviderFile objects for sorting by getSize, largest first, with the same directory
 * grouping as the ascending size comparator.
 */
package dk.ixmerex.android.providers.file;

import java.util.Comparator;

/**
 * Simple comparator which sorts the ProviderFiles based on size.
 * Directories always come before files.
 */
public class SizeDescComparator implements Comparator {
	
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
			// A file of size 10 gets -1 against one of size 5, so it sorts ahead.
			if(file1.getSize() > file2.getSize()) {
				result = -1;			
			} else if(file1.getSize() < file2.getSize()) {
				result = 1;
			} else {
				result = 0;
			}
		}
		return result;
	}
}
