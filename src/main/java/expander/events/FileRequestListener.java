package expander.events;

/**
 * Supplies paths: for opening, given a file name and its last known folder (or null);
 * for saving, given a start directory and message.
 */
public interface FileRequestListener {
	public String getPathOf(String inFileName, String inLastDir);
	public String getPathForSave(String initialDir, String msg);
}
