package expander.gui.display;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Adds no state or behaviour of its own. Each constructor forwards its arguments unchanged to the
 * matching JTextField constructor, so text, columns and document handling are exactly those of
 * JTextField.
 */
public class StatusLineCtrl extends JTextField {

    /** Constructs a new <code>TextField</code>.  A default model is created,
      * the initial string is <code>null</code>,
      * and the number of columns is set to 0.
      */
    public StatusLineCtrl() {
    	super();
    }

    /**
      * Constructs a new <code>TextField</code> initialized with the
      * specified text. A default model is created and the number of
      * columns is 0.
      *
      * @param text the text to be displayed, or <code>null</code>
      */
    public StatusLineCtrl(String text) {
    	super(text);
    }

    /**
      * Constructs a new empty <code>TextField</code> with the specified
      * number of columns.
      * A default model is created and the initial string is set to
      * <code>null</code>.
      *
      * @param columns  the number of columns to use to calculate
      *   the preferred width >= 0; if columns is set to zero, the
      *   preferred width will be whatever naturally results from
      *   the component implementation
      */
    public StatusLineCtrl(int columns) {
    	super(columns);
    }

    /**
      * Constructs a new <code>TextField</code> initialized with the
      * specified text and columns.  A default model is created.
      *
      * @param text the text to be displayed, or <code>null</code>
      * @param columns  the number of columns to use to calculate
      *   the preferred width >= 0; if columns is set to zero, the
      *   preferred width will be whatever naturally results from
      *   the component implementation
      */
    public StatusLineCtrl(String text, int columns) {
    	super(text, columns);
    }

    /**
     * Constructs a new <code>JTextField</code> that uses the given text
     * storage model and the given number of columns.
     * If the document is <code>null</code>, a default model is created.
     *
     * @param doc  the text storage to use; if this is <code>null</code>,
     *		a default will be provided by calling the
     *		<code>createDefaultModel</code> method
     * @param text  the initial string to display, or <code>null</code>
     * @param columns  the number of columns to use to calculate the preferred
     *         width; if columns is set to zero, the preferred width will be
     *         whatever naturally results from the component implementation
     */
    public StatusLineCtrl(Document doc, String text, int columns) {
    	// This is the only constructor that accepts a caller-supplied document, which lets several
    	// status fields share one model. A non-null text replaces that document's content.
    	super(doc, text, columns);
    }


}
