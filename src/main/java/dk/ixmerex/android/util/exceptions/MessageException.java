/*
 * Checked exception carrying only an optional message.
 */
package dk.ixmerex.android.util.exceptions;

public class MessageException extends Exception {
	public MessageException() {
		super();
	}

	public MessageException(String message) {
		super(message);
	}
}
