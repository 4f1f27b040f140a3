/*
 * Response envelope: result holds the listed items, storage totals and a display name, and error
 * holds a message.
 */
package dk.ixmerex.android.providers.api.bitcasa.json.model;

import java.util.List;

public class BitcasaResponse {
    public Result result;
    public Error error;

    public static class Result {
        public List<BitcasaItem> items;
        public Storage storage;
        public String display_name;
    }

    public static class Storage {
        public long total;
        public long used;
    }

    public static class Error {
        public String message;
    }
}
