/*
 * Checked exception offering the four standard Exception constructors, so callers must declare or
 * catch it.
 */
package expander.exceptions;

public class IndexOutOfRangeException extends Exception {

	public IndexOutOfRangeException() {
		super();
	}

	public IndexOutOfRangeException(String message) {
		super(message);
	}

	public IndexOutOfRangeException(String message, Throwable cause) {
		super(message, cause);
	}

	public IndexOutOfRangeException(Throwable cause) {
		super(cause);
	}

}
