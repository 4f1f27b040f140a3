/*
 * Account settings that a provider reads and updates: credentials, server address parts, OAuth
 * keys and connection options. ProviderBase.isConfigComplete checks the required ones by field
 * name, and OAuth1ProviderBase writes the login fields and the access key pair during
 * authentication. refreshObject and persistObject let the implementation reload and store these
 * settings.
 */
package dk.ixmerex.android.providers;

import dk.ixmerex.android.providers.enums.AccountType;

public interface AccountConfig {
	AccountType getAccountType();
	boolean isLoginValidated();
	void setLoginValidated(boolean loginValidated);
	String getProviderClientId();
	String getProviderSecret();
	String getProviderKey();
	String getLoginName();
	void setLoginName(String loginName);
	String getPassword();
	void setPassword(String password);
	boolean isAnonymous();
	String getInitialFolder();
	void setInitialFolder(String initialFolder);
	
	// General properties
	String getServerAddress();
	String getProtocol();
	String getDomain();
	/**
	 * isConfigComplete treats a port of 0 as missing.
	 */
	int getPort();
	void setServerAddress(String serverAddress);
	void setProtocol(String protocol);
	void setPort(int port);
	
	// Key based properties
	String getAccessKey();
	void setAccessKey(String accessKey);
	String getAccessSecret();
	void setAccessSecret(String accessSecret);	
	String getConsumerKey();
	void setConsumerKey(String consumerKey);
	String getConsumerSecret();
	void setConsumerSecret(String consumerSecret);
	
	// Known fields
	void setUseExpectContinue(boolean useExpectContinue);
	void setAllowSelfSigned(boolean allowSelfSigned);
	boolean isAllowSelfSigned();
	boolean supportDirectCasting();
	void refreshObject();
	void persistObject();
}
