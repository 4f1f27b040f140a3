/*
 * Account model: @SerializedName maps the keys space_amount, space_used and max_upload_size onto
 * the quota and upload-size fields, while name maps by its own field name. All values are read
 * through getters.
 */
package dk.ixmerex.android.providers.api.box.json.model;

import com.google.gson.annotations.SerializedName;

public class BoxUser
{
    String name;
    @SerializedName("space_amount")
    long   quotaBytesTotal;
    @SerializedName("space_used")
    long   quotaBytesUsed;
    @SerializedName("max_upload_size")
    long   maxUploadSize;

    public String getName()
    {
        return name;
    }

    public long getQuotaBytesTotal()
    {
        return quotaBytesTotal;
    }

    public long getQuotaBytesUsed()
    {
        return quotaBytesUsed;
    }

    public long getMaxUploadSize()
    {
        return maxUploadSize;
    }
}
