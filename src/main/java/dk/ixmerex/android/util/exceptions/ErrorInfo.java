/*
 * Pairs an error code with a message; only the message has a getter.
 */
package dk.ixmerex.android.util.exceptions;

public class ErrorInfo {
	int errorCode;
	String errorMessage;

	public ErrorInfo(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
