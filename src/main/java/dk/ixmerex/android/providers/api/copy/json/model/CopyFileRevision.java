/*
 * Gson model of one revision entry. The annotations map snake_case JSON keys onto camel-case
 * fields, and the other fields match by their own names. Fields are package-private and have
 * getters but no setters.
 */
package dk.ixmerex.android.providers.api.copy.json.model;

import com.google.gson.annotations.SerializedName;

public class CopyFileRevision {
    String id;
    @SerializedName("revision_id")
    String revisionId;
    @SerializedName("modified_time")
    long modifiedTime;
    long size;
    @SerializedName("latest")
    boolean isLatest;
    boolean conflict;
    String type;
    /**
     * Nested object deserialized from the creator key, or null when that key is absent.
     */
    CopyFileCreator creator;

    public String getRevisionId() {
        return revisionId;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getSize() {
        return size;
    }

    public boolean isLatest() {
        return isLatest;
    }

    public boolean isConflict() {
        return conflict;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public CopyFileCreator getCreator() {
        return creator;
    }

}
