package dk.ixmerex.android.providers.bitcasa;

import c.d.ba;
import c.d.bb;

import dk.ixmerex.android.providers.util.AppLog;

import java.util.Comparator;

class SmbFileSorter implements Comparator {

    final SmbProvider provider;

    SmbFileSorter(SmbProvider prov) {
        provider = prov;
    }

    public int compare(Object obj, Object obj1) {
        return compareSmbFiles((bb) obj, (bb) obj1);
    }

    public int compareSmbFiles(bb file1, bb file2)
    {
        int result = -1;
        try {
            if(file1.s() && !file2.s()) {
                // folders before files
                result = -1;
            } else if(!file1.s() && file2.s()) {
                // files after folders
                result = 1;
            } else {
                // anything else sort by name
                result = file1.j().compareToIgnoreCase(file2.j());
            }
        } catch (ba ex) {
            AppLog.error("SmbProvider", "Error sorting", ex);
        }
        return result;
    }
}
