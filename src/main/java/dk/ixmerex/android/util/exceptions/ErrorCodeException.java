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

	public ErrorCodeException(ErrorInfo error2, Exception cause)
	{
		super(error2.getErrorMessage(), cause);
		error = error2;
	}

	public ErrorCodeException(int error_code, String exception_string, Exception e)
	{
		this(new ErrorInfo(error_code, exception_string), e);
	}

	public ErrorInfo getError()
	{
		return error;
	}
}
