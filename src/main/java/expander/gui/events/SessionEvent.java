package expander.gui.events;

/**
 * Conveys whether the session was opened or closed.
 *
 */
public class SessionEvent {	
	
	public static final int OPENED = 0;
	public static final int CLOSED = 1;
	/**
	 * Expected to be OPENED or CLOSED; the constructor does not check the value.
	 */
	private int type;
	private String keyOfView;
	
	public SessionEvent(int inType){
		type = inType;	
	}	
	public int getType(){
		return type;
	}
}
