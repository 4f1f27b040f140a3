/*
 * Gson model of a user record. Annotated fields map snake_case keys such as created_time, the rest
 * match by field name, and the nested storage object is read into the Storage class below.
 */
package dk.ixmerex.android.providers.api.copy.json.model;

import com.google.gson.annotations.SerializedName;

public class CopyUser {
    String id;
    String email;
    @SerializedName("first_name")
    String firstName;
    @SerializedName("last_name")
    String lastName;
    boolean developer;
    @SerializedName("created_time")
    long createdTime;

    Storage storage;

    public String getId() {
        return id;
    }

    public Storage getStorage() {
        return storage;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isDeveloper() {
        return developer;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Mapped from the storage JSON object; absent numbers stay 0, so a missing quota looks the
     * same as a zero one.
     */
    public static class Storage {
        long used;
        long quota;
        long saved;

        public long getUsed() {
            return used;
        }

        public long getQuota() {
            return quota;
        }

        public long getSaved() {
            return saved;
        }
    }

}
