/*
 * Lists the selectable text encodings, pairing each constant with a numeric code and a charset
 * name.
 */
package dk.ixmerex.android.providers.enums;

import java.io.Serializable;

public enum TextEncoding implements Serializable {

	Default(0, ""),
	UTF8(1, "UTF-8"),
	ISO88591(2, "ISO-8859-1"),
	CP1251(3, "CP1251"),
	CP1255(4, "CP1255"),
	CP1256(5, "CP1256"),
	Shift_JIS(6, "Shift_JIS"),
	EUC_KR(7, "EUC_KR"),
	Big5(8, "Big5"),
	GBK(9, "GBK"),
	Windows1252(10, "Windows-1252");

	private int code;
	private String charsetName;

	private TextEncoding(int code, String charsetName) {
		this.code = code;
		this.charsetName = charsetName;
	}

	/**
	 * The code is fixed per constant and does not depend on declaration order.
	 */
	public int getCode() {
		return code;
	}

}
