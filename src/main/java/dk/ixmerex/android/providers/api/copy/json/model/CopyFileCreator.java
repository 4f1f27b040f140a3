/*
 * Model of a file's creator; @SerializedName maps the snake_case keys. It has no accessors.
 */
package dk.ixmerex.android.providers.api.copy.json.model;

import com.google.gson.annotations.SerializedName;

public class CopyFileCreator {
    @SerializedName("user_id")
    String userId;
    @SerializedName("created_time")
    long createdTime;
    String email;
    @SerializedName("first_name")
    String firstName;
    @SerializedName("last_name")
    String lastName;
}
