/*
 * Orders SMB entries with directories before files and, within each group, by case-insensitive
 * name. If checking the directory flag throws SmbException, the error is logged and the pair is
 * compared by name alone.
 */
package dk.ixmerex.android.providers.bitcasa;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import dk.ixmerex.android.providers.util.AppLog;

import java.util.Comparator;

class SmbFileSorter implements Comparator {

    final SmbProvider provider;

    SmbFileSorter(SmbProvider prov) {
        provider = prov;
    }

    /**
     * Raw Comparator: both arguments must be SmbFile, or a ClassCastException is thrown.
     */
    public int compare(Object first, Object second) {
        return compareSmbFiles((SmbFile) first, (SmbFile) second);
    }

    public int compareSmbFiles(SmbFile file1, SmbFile file2)
    {
        int result = -1;
        try {
            if(file1.isDirectory() && !file2.isDirectory()) {
                // folders before files
                result = -1;
            } else if(!file1.isDirectory() && file2.isDirectory()) {
                // files after folders
                result = 1;
            } else {
                // anything else sort by name
                result = file1.getName().compareToIgnoreCase(file2.getName());
            }
        } catch (SmbException ex) {
            AppLog.error("SmbProvider", "Error sorting", ex);
            result = file1.getName().compareToIgnoreCase(file2.getName());
        }
        return result;
    }
}
