/*
 * Contract for starting an OAuth sign-in and completing it from a response.
 */
package dk.ixmerex.android.providers.oauth;

public interface IOAuthProvider {
    public ProviderAuthRequest initiateAuthentication();
    public boolean finishAuthentication(ProviderAuthResponse authResponse);
}
