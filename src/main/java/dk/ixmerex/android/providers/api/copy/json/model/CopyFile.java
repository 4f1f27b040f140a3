/*
 * Holds one object deserialized by Gson from a JSON response. Fields without annotations take the
 * JSON key that matches their own name, such as link_name, and the annotated fields map the keys
 * named in their annotations. Keys missing from the JSON leave Java defaults, so strings and lists
 * stay null, booleans stay false and numbers stay 0.
 */
package dk.ixmerex.android.providers.api.copy.json.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CopyFile {
    String id;
    String path;
    String name;
    String type;
    String stub;
    String permissions;
    String url;
    String link_name;
    String token;

    @SerializedName("thumb")
    boolean isThumb;

    @SerializedName("public")
    boolean isPublic;

    long size;

    @SerializedName("date_last_synced")
    long dateLastSynced;

    List<CopyFileRevision> revisions;
    /**
     * Nested objects of this same shape, so Gson builds a whole tree in one pass; the getter
     * returns this list field itself.
     */
    List<CopyFile> children;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getStub() {
        return stub;
    }

    public long getSize() {
        return size;
    }

    public long getDateLastSynced() {
        return dateLastSynced;
    }

    public String getLinkName() {
        return link_name;
    }

    public String getToken() {
        return token;
    }

    public String getPermissions() {
        return permissions;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public String getUrl() {
        return url;
    }

    public boolean isThumb() {
        return isThumb;
    }

    public List<CopyFile> getChildren() {
        return children;
    }

    public List<CopyFileRevision> getRevisions() {
        return revisions;
    }
}
