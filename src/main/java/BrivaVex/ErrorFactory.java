/*
 * Builds DriverException and generic exception objects for the driver. create turns a numeric code
 * into the exception's string code and fills in the message, while createException and
 * createExceptionWithDetail look up fixed text for a numeric code through getErrorMessage and pass
 * it to SqlErrors. A code with no entry in getErrorMessage produces an empty message rather than
 * an error.
 */
package BrivaVex;

public class ErrorFactory {

	/** An error with its code; the message is formatted with the arguments when there are any. */
	public static DriverException create(ErrorCategory category, int code, String message, Object[] args) {
		// MessageFormat runs only when arguments are given, so with none a message containing
		// braces or apostrophes is kept as written. For example, code 393220 with "{0} failed" and
		// args {"x"} gives code "393220" and message "x failed".
		return new DriverException(String.valueOf(code), args == null || args.length == 0 ? message : java.text.MessageFormat.format(message, args));
	}

	public static DriverException create(int code, String message, Object... args) {
		// A call with no varargs passes an empty array, which skips formatting.
		return create(ErrorCategory.CORE, code, message, args);
	}

	/** An error carrying a message a service returned. */
	public static DriverException fromMessage(String message) {
		// The code is the empty string.
		return new DriverException("", message);
	}

	public static Exception createException(int errorCode) {
		return SqlErrors.create(ErrorCategory.CORE, getErrorMessage(errorCode));
	}

	public static Exception createExceptionWithDetail(int errorCode, String detailedMessage) {
		// The detail follows a colon with no space, e.g. 201 and "x" give "Cannot execute a
		// command on a closed connection.:x".
		return SqlErrors.create(ErrorCategory.CORE, getErrorMessage(errorCode) + ":" + detailedMessage);
	}

	public static String getErrorMessage(int errorCode) {
		String errMsg = "";

		// A code not listed leaves errMsg empty, so callers get an empty message, or just ":"
		// followed by the detail.
		switch (errorCode) {

			case 101: {
				errMsg = "The command could not be executed within the specified timeout.";
				break;
			}
			case 200: {
				errMsg = "The connection is already open.";
				break;
			}
			case 201: {
				errMsg = "Cannot execute a command on a closed connection.";
				break;
			}
			case 240: {
				errMsg = "You must specify a connection object before executing the command.";
				break;
			}
			case 300: {
				errMsg = "Cannot read a closed data reader.";
				break;
			}
			case 301: {
				errMsg = "Cannot access values on result set without calling Read() at least once.";
				break;
			}
			case 302: {
				errMsg = "Cannot read past the last record in the result set.";
				break;
			}
			case 401: {
				errMsg = "Unable to resolve the function name.";
				break;
			}
			case 402: {
				errMsg = "Cannot execute the command. SQL join is not supported.";
				break;
			}
			case 403: {
				errMsg = "SQL Server requires OrderBy clause to be set when Limit is used.";
				break;
			}
			case 404: {
				errMsg = "The cache database selected does not support for renaming a table.";
				break;
			}
			case 405: {
				errMsg = "The primary key must be specified to make changes.";
				break;
			}
			case 406: {
				errMsg = "The auto-increment field must be a primary key.";
				break;
			}
			case 407: {
				errMsg = "The table can only have one auto-increment field.";
				break;
			}
			case 408: {
				errMsg = "The auto-increment field must be an integer.";
				break;
			}
			case 409: {
				errMsg = "The table can only have one primary key when there is a auto-increment field.";
				break;
			}
			case 450: {
				errMsg = "The specified command cannot be executed when offline.";
				break;
			}
		}
		return errMsg;
	}
}
