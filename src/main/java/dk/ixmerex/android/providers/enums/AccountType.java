/*
 * Enumerates the kinds of storage account an entry can belong to, each with a fixed numeric code,
 * and maps a code back to its constant.
 */
package dk.ixmerex.android.providers.enums;

import java.io.Serializable;

public enum AccountType implements Serializable {

	Dropbox(0),
	AmazonS3(1),
	SMB(2),
	FTP(3),
	SFTP(4),
	WebDAV(5),
	SugarSync(9),
	NetDocuments(10),
	BoxNET(11),
	UbuntuOne(12),
	Picasa(13),
	GoogleDocs(14),
	GoogleDrive(15),
	Minus(16),
	Rackspace(17),
	SkyDrive(18),
	DumpTruck(19),
	Copy(20),
	Mega(21),
	LocalStorage(22),
	CloudMe(23),
	Cubby(24),
	DigitalBucket(25),
	GoDaddy(26),
	HiDrive(27),
	Huddle(28),
	LiveDrive(29),
	MyDriveCh(30),
	WebDe(31),
	YandexDisk(32),
	OnDisk(33),
	Bitcasa(34),
	MyKolab(35),
	Storegate(36),
	OwnCloud(37),
	Dlna(38);

	private int code;

	private AccountType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Scans every constant for a matching code. Codes are not contiguous (6 to 8 are unused), so
	 * an id such as 7, or any other unknown id, returns LocalStorage rather than null.
	 */
	public static AccountType getAccountTypeById(int id)
	{
		for (AccountType type : AccountType.values())
			if (id == type.getCode()) {
				return type;
			}
		return LocalStorage;
	}

}
