/*
 * Token pair from a JSON OAuth response; @SerializedName maps access_token and refresh_token onto
 * the fields, which are read through getters.
 */
package dk.ixmerex.android.providers.oauth;

import com.google.gson.annotations.SerializedName;

public class OAuthInfo {

    @SerializedName("access_token")
    String accessToken;

    @SerializedName("refresh_token")
    String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
