/*
 * Base for providers that sign in with OAuth 1. initiateAuthentication packs the subclass's three
 * endpoint URLs and the account's client id and secret into a request, and clears any stored login
 * name and password. After the user authorises, finishAuthentication stores the returned token and
 * secret as the account's access key and secret and marks the login validated.
 */
package dk.ixmerex.android.providers;

import dk.ixmerex.android.providers.oauth.IOAuthProvider;
import dk.ixmerex.android.providers.oauth.ProviderAuthRequest;
import dk.ixmerex.android.providers.oauth.ProviderAuthResponse;
import dk.ixmerex.android.providers.util.AppLog;

public abstract class OAuth1ProviderBase 
	extends ProviderBase
	implements IOAuthProvider {

	public OAuth1ProviderBase(AccountConfig accountConfig) {
		super(accountConfig);
	}
	
	protected abstract String getRequestTokenUrl();
	protected abstract String getAuthorizeUrl();
	protected abstract String getAccessTokenUrl();

	@Override
	public ProviderAuthRequest initiateAuthentication() {
		ProviderAuthRequest request = new ProviderAuthRequest(
				accountConfig.getAccountType(),
				getRequestTokenUrl(),
				getAuthorizeUrl(),
				getAccessTokenUrl(),
				accountConfig.getProviderClientId(),
				accountConfig.getProviderSecret(),
				"http://www.oauth.example/oauth-return");
		
		// Clear login info
		accountConfig.setLoginName(null);
		accountConfig.setPassword(null);
		
		return request;
	}

	@Override
	public boolean finishAuthentication(ProviderAuthResponse response) {
		boolean authSuccess = true;
		// A null response, or a null or empty token or secret, counts as failure; the old key pair
		// is then cleared and validation reset, so a failed attempt leaves no earlier credentials
		// marked valid.
		if(response==null || response.getAuthToken()==null || response.getAuthToken().length()==0 || response.getAuthTokenSecret()==null || response.getAuthTokenSecret().length()==0) {
			AppLog.verbose("ProviderOAuth1Base", "OAuth1 authentication failed");
			authSuccess = false;
			accountConfig.setAccessKey(null);
			accountConfig.setAccessSecret(null);
			accountConfig.setLoginValidated(false);
		}
		else {
			AppLog.verbose("ProviderOAuth1Base", "OAuth1 authentication completed");
			accountConfig.setAccessKey(response.getAuthToken());
			accountConfig.setAccessSecret(response.getAuthTokenSecret());
			accountConfig.setLoginValidated(true);
		}
		return authSuccess;
	}

}
