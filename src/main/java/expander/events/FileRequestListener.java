package expander.events;

/**
 * Supplies paths for opening and saving, given a start directory and message.
 */
public interface FileRequestListener {
	public String getPathOf(String initialDir, String msg);
	public String getPathForSave(String initialDir, String msg);
}
