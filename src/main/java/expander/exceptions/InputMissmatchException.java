/*
 * Checked exception built with no message or with a message.
 */
package expander.exceptions;

public class InputMissmatchException extends Exception {

	public InputMissmatchException() {		
	}
	
	public InputMissmatchException(String inStr) {
		super(inStr);
	}

}
