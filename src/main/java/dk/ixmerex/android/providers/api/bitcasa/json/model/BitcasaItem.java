/*
 * One listed file or folder; type is kept as a plain int beside a nested FILE/FOLDER enum.
 */
package dk.ixmerex.android.providers.api.bitcasa.json.model;

public class BitcasaItem {
    public enum Type {
        FILE,
        FOLDER
    }

    public String id;
    public String name;
    public String path;
    public int type;
    public long size;
    public long mtime;
    public long ctime;
}
