/*
 * Combo box whose setSelectedItem also accepts an object with the same text as an item, such as a
 * name string, and then selects the matching item itself.
 */
package expander.gui.dialog;

import javax.swing.JComboBox;

/**
 * A combo box that selects an item by its text (toString), so a name selects the matching object.
 */
public class StringComboBox extends JComboBox<Object> {

	public StringComboBox() {
	}

	/** A null array gives an empty combo. */
	public StringComboBox(Object[] inItems) {
		if (inItems != null)
			for (Object item : inItems)
				addItem(item);
	}

	/** Selects the item itself if present, else the first item whose toString equals the given object's text. */
	public void setSelectedItem(Object inItem) {
		Object match = null;
		// An exact equals match ends the search, but a text match is only kept as a fallback. With
		// items {X whose text is "x", "x"} and input "x", X is noted first and then "x" is chosen
		// by equality.
		for (int i = 0; inItem != null && i < getItemCount(); i++) {
			Object item = getItemAt(i);
			if (item.equals(inItem)) {
				match = item;
				break;
			}
			if (match == null && item.toString().equals(inItem.toString()))
				match = item;
		}
		// A null input skips the loop. With no match, the given object is passed on unchanged to
		// JComboBox.
		super.setSelectedItem(match != null ? match : inItem);
	}
}
