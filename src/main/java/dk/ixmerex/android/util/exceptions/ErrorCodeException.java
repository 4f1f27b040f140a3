/*
 * Checked exception that carries an ErrorInfo whose message becomes the exception message. Each
 * constructor ends in the one taking an ErrorInfo and a cause.
 */
package dk.ixmerex.android.util.exceptions;

public class ErrorCodeException extends Exception {

	ErrorInfo error;

	public ErrorCodeException(ErrorInfo error)
	{
		this(error, null);
	}

	public ErrorCodeException(int error_code, String error_message)
	{
		this(new ErrorInfo(error_code, error_message));
	}

	public ErrorCodeException(ErrorInfo error, Exception cause)
	{
		// The ErrorInfo must be non-null, since its message is read before the field is set.
		super(error.getErrorMessage(), cause);
		this.error = error;
	}

	public ErrorCodeException(int error_code, String error_message, Exception e)
	{
		this(new ErrorInfo(error_code, error_message), e);
	}

	public ErrorInfo getError()
	{
		return error;
	}
}
