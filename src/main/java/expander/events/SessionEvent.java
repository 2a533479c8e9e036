/*
 * Describes a session state change, typed by the OPENED or CLOSED constants.
 */
package expander.events;

public class SessionEvent {
	
	public static final int OPENED = 0;
	public static final int CLOSED = 1;
	
	private int type;
	private String keyOfView;
	
	public SessionEvent(int inType) {
		type = inType;
	}
	
	public int getType() {
		return type;
	}

}
