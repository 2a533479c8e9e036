/*
 * Maps a key and value to a file path, either for opening or for saving.
 */
package expander.gui.events;

public interface FileRequestListener {
 public String getPathOf(String key, String inValue);
 public String getPathForSave(String key, String inValue);	
}
