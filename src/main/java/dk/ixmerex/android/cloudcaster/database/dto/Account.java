/*
 * Holds one configured storage account. ORMLite maps each annotated field to a column, and the
 * same object serves as the AccountConfig that providers read and update. Most members are plain
 * accessors. The provider key getters look up application keys by accountType through
 * ProviderFactory. refreshObject and persistObject hand the object to AccountsController to reload
 * or store it. equals and hashCode cover every stored field, id included, so a copy with a
 * different id is unequal even when everything else matches.
 */
package dk.ixmerex.android.cloudcaster.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.api.s3.model.S3Region;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.enums.TextEncoding;

import java.io.Serializable;
import java.util.Date;

/**
 * Each instance is one account row; it is also Serializable, so the whole configuration,
 * credentials included, travels with it when it is serialized.
 */
@DatabaseTable
public class Account implements AccountConfig, Serializable {

	/**
	 * Kept fixed so Java serialization matches serialized forms by this value instead of one
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The database fills this in when the row is created; until then it is 0, and it takes part in
	 * equals and hashCode.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * toString returns this unchanged, so an account without a name yields null there.
	 */
	@DatabaseField(columnName = "name")
	private String name;

	/**
	 * Drives the provider choice: the three provider key getters and supportDirectCasting all read
	 * it.
	 */
	@DatabaseField
	private AccountType accountType;

	@DatabaseField
	private String loginName;

	@DatabaseField
	private String password;

	/**
	 * Here and below, each credential column is kept exactly as set; no getter or setter in this
	 * class changes its value.
	 */
	@DatabaseField
	private String accessKey;

	@DatabaseField
	private String accessSecret;

	@DatabaseField
	private String consumerKey;

	@DatabaseField
	private String consumerSecret;

	@DatabaseField
	private String publicKeyUrl;

	@DatabaseField
	private String keyFileUrl;

	@DatabaseField
	private String keyFilePassword;

	@DatabaseField
	private String serverAddress;

	@DatabaseField
	private String initialFolder;

	@DatabaseField
	private String domain;

	/**
	 * Primitive, so an account that never had a port set reports 0, not null.
	 */
	@DatabaseField
	private int port;

	@DatabaseField
	private String protocol;

	/**
	 * This flag and the others below start false unless set.
	 */
	@DatabaseField
	private boolean activeMode;

	@DatabaseField
	private boolean allowSelfSigned;

	@DatabaseField
	private boolean anonymous;

	@DatabaseField
	private boolean disableCompression;

	@DatabaseField
	private boolean legacy;

	@DatabaseField
	private boolean useExpectContinue;

	@DatabaseField
	private boolean loginValidated;

	/**
	 * Only Account(true) fills this, with UsStandard; any other construction leaves it null until
	 * setRegion is called.
	 */
	@DatabaseField
	private S3Region region;

	/**
	 * Likewise, only Account(true) sets this, to TextEncoding.Default.
	 */
	@DatabaseField
	private TextEncoding charset;

	/**
	 * No constructor sets this; it stays null until setCreatedDate, and two otherwise equal
	 * accounts differ if their dates differ.
	 */
	@DatabaseField
	private Date createdDate;

	// Needed by ORMLite
	public Account() {
	}

	/**
	 * Creates an account.
	 *
	 * @param useDefaults true for a new account: fills in the default charset and region
	 */
	public Account(boolean useDefaults) {
		// With false nothing is filled in, which leaves charset and region null, just as the
		// no-argument constructor does.
		if (useDefaults) {
			this.charset = TextEncoding.Default;
			this.region = S3Region.UsStandard;
		}
	}

	/**
	 * There is no setter: only the database assigns the id.
	 */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public AccountType getAccountType() {
		return accountType;
	}

	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
	}

	@Override
	public String getLoginName() {
		return loginName;
	}

	@Override
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getAccessKey() {
		return accessKey;
	}

	@Override
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	@Override
	public String getAccessSecret() {
		return accessSecret;
	}

	@Override
	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

	@Override
	public String getConsumerKey() {
		return consumerKey;
	}

	@Override
	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	@Override
	public String getConsumerSecret() {
		return consumerSecret;
	}

	@Override
	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public String getPublicKeyUrl() {
		return publicKeyUrl;
	}

	public void setPublicKeyUrl(String publicKeyUrl) {
		this.publicKeyUrl = publicKeyUrl;
	}

	public String getKeyFileUrl() {
		return keyFileUrl;
	}

	public void setKeyFileUrl(String keyFileUrl) {
		this.keyFileUrl = keyFileUrl;
	}

	public String getKeyFilePassword() {
		return keyFilePassword;
	}

	public void setKeyFilePassword(String keyFilePassword) {
		this.keyFilePassword = keyFilePassword;
	}

	@Override
	public String getServerAddress() {
		return serverAddress;
	}

	@Override
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	@Override
	public String getInitialFolder() {
		return initialFolder;
	}

	@Override
	public void setInitialFolder(String initialFolder) {
		this.initialFolder = initialFolder;
	}

	@Override
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	@Override
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public boolean isActiveMode() {
		return activeMode;
	}

	public void setActiveMode(boolean activeMode) {
		this.activeMode = activeMode;
	}

	@Override
	public boolean isAllowSelfSigned() {
		return allowSelfSigned;
	}

	@Override
	public void setAllowSelfSigned(boolean allowSelfSigned) {
		this.allowSelfSigned = allowSelfSigned;
	}

	@Override
	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public boolean isDisableCompression() {
		return disableCompression;
	}

	public void setDisableCompression(boolean disableCompression) {
		this.disableCompression = disableCompression;
	}

	public boolean isLegacy() {
		return legacy;
	}

	public void setLegacy(boolean legacy) {
		this.legacy = legacy;
	}

	public boolean isUseExpectContinue() {
		return useExpectContinue;
	}

	@Override
	public void setUseExpectContinue(boolean useExpectContinue) {
		this.useExpectContinue = useExpectContinue;
	}

	@Override
	public boolean isLoginValidated() {
		return loginValidated;
	}

	@Override
	public void setLoginValidated(boolean loginValidated) {
		this.loginValidated = loginValidated;
	}

	public void setRegion(S3Region region) {
		this.region = region;
	}

	public TextEncoding getCharset() {
		return charset;
	}

	public void setCharset(TextEncoding charset) {
		this.charset = charset;
	}

	/**
	 * Takes the given Date as it is; the caller decides when the date is set.
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	// Application keys of the provider, as handed to ProviderFactory at startup

	@Override
	public String getProviderClientId() {
		// Keys are looked up by type, so every account of one type shares them, and changing the
		// type switches them.
		return ProviderFactory.getProviderClientId(accountType);
	}

	@Override
	public String getProviderSecret() {
		return ProviderFactory.getProviderSecret(accountType);
	}

	@Override
	public String getProviderKey() {
		return ProviderFactory.getProviderKey(accountType);
	}

	/**
	 * True when the provider's file links can be handed to the cast device as they are.
	 * OnDisk (usbCAST) devices serve their files on the local network for casting;
	 * other accounts stream through the phone's media server.
	 */
	@Override
	public boolean supportDirectCasting() {
		return accountType == AccountType.OnDisk;
	}

	// Reload the stored account, e.g. tokens saved by another provider instance
	@Override
	public void refreshObject() {
		// Passes this object itself to AccountsController; its id is what ties it to its stored
		// row.
		AccountsController.refreshAccount(this);
	}

	// Store the account, e.g. after a provider renewed its tokens
	@Override
	public void persistObject() {
		AccountsController.updateAccount(this);
	}

	@Override
	public int hashCode() {
		// Folds every field into the hash, starting from 1 and multiplying by 31 at each step,
		// with nulls adding 0. For example, id 7 gives 31*1+7 = 38, and a null name then gives
		// 38*31+0 = 1178. All fields are mutable, so any setter call changes the hash, and an
		// account used as a hash key must not be changed while it is stored there.
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((accountType == null) ? 0 : accountType.hashCode());
		result = prime * result + ((loginName == null) ? 0 : loginName.hashCode());
		result = prime * result + ((password == null) ? 0 : password.hashCode());
		result = prime * result + ((accessKey == null) ? 0 : accessKey.hashCode());
		result = prime * result + ((accessSecret == null) ? 0 : accessSecret.hashCode());
		result = prime * result + ((consumerKey == null) ? 0 : consumerKey.hashCode());
		result = prime * result + ((consumerSecret == null) ? 0 : consumerSecret.hashCode());
		result = prime * result + ((publicKeyUrl == null) ? 0 : publicKeyUrl.hashCode());
		result = prime * result + ((keyFileUrl == null) ? 0 : keyFileUrl.hashCode());
		result = prime * result + ((keyFilePassword == null) ? 0 : keyFilePassword.hashCode());
		result = prime * result + ((serverAddress == null) ? 0 : serverAddress.hashCode());
		result = prime * result + ((initialFolder == null) ? 0 : initialFolder.hashCode());
		result = prime * result + ((domain == null) ? 0 : domain.hashCode());
		result = prime * result + port;
		result = prime * result + ((protocol == null) ? 0 : protocol.hashCode());
		// Each flag adds 1231 when true and 1237 when false, the same values Boolean.hashCode
		// uses.
		result = prime * result + (activeMode ? 1231 : 1237);
		result = prime * result + (allowSelfSigned ? 1231 : 1237);
		result = prime * result + (anonymous ? 1231 : 1237);
		result = prime * result + (disableCompression ? 1231 : 1237);
		result = prime * result + (legacy ? 1231 : 1237);
		result = prime * result + (useExpectContinue ? 1231 : 1237);
		result = prime * result + (loginValidated ? 1231 : 1237);
		// region and charset use their own hashCode here, while equals compares them by reference
		// with ==.
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		result = prime * result + ((charset == null) ? 0 : charset.hashCode());
		result = prime * result + ((createdDate == null) ? 0 : createdDate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a plain Account.
		if (getClass() != obj.getClass())
			return false;
		Account other = (Account) obj;
		// Compares the same fields that hashCode uses, so equal accounts also have equal hashes;
		// for example, a copy that differs only in password is unequal.
		return id == other.id
				&& same(name, other.name)
				&& accountType == other.accountType
				&& same(loginName, other.loginName)
				&& same(password, other.password)
				&& same(accessKey, other.accessKey)
				&& same(accessSecret, other.accessSecret)
				&& same(consumerKey, other.consumerKey)
				&& same(consumerSecret, other.consumerSecret)
				&& same(publicKeyUrl, other.publicKeyUrl)
				&& same(keyFileUrl, other.keyFileUrl)
				&& same(keyFilePassword, other.keyFilePassword)
				&& same(serverAddress, other.serverAddress)
				&& same(initialFolder, other.initialFolder)
				&& same(domain, other.domain)
				&& port == other.port
				&& same(protocol, other.protocol)
				&& activeMode == other.activeMode
				&& allowSelfSigned == other.allowSelfSigned
				&& anonymous == other.anonymous
				&& disableCompression == other.disableCompression
				&& legacy == other.legacy
				&& useExpectContinue == other.useExpectContinue
				&& loginValidated == other.loginValidated
				&& region == other.region
				&& charset == other.charset
				&& same(createdDate, other.createdDate);
	}

	private static boolean same(Object a, Object b) {
		// Null-safe equality: two nulls match, while a null and a value do not.
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return name;
	}
}
