package expander.gui.dialog;

import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for selection of SOM grid height and width and number of iterations.
 */
public class SOMClustDlg extends BasicDlg {
    /**
     * Title shown on the dialog and passed to the base dialog.
     */
    private static final String TITLE = "SOM";
    private static final String[] ACTIONS = { "OK", "Cancel" };

    private JTextField gridWidth;
    private JTextField gridHeight;
    private JTextField iterations;

    /**
     * CTOR
     * 
     * @param owner
     * @param inListener	performed when'ok' been pressed
     */
    public SOMClustDlg(JFrame owner, ActionListener inListener) {
        super(owner, TITLE, inListener, ACTIONS);
        initControls();
    }

    /**
     * CTOR
     * 
     * @param owner
     * @param inListener
     * @param inActions		buttons titles
     */
    public SOMClustDlg(JFrame owner, ActionListener inListener, String[] inActions) {
        super(owner, TITLE, inListener, inActions);
        initControls();
    }

    /**
     * Shared by both constructors. It runs after the base constructor, so the inherited central
     * panel already exists.
     */
    private void initControls() {
        // Add the top panel
        JPanel topPanel = (JPanel) central.add(new JPanel());
        gridWidth = new JTextField(5);
        gridHeight = new JTextField(5);
        iterations = new JTextField(5);
        // Only iterations gets a starting value of 20000. The grid fields start empty, so OK is
        // rejected until they are filled or setPrevVals is called.
        iterations.setText(Integer.toString(20000));

        topPanel.add(new JLabel("Grid width: "));
        topPanel.add(gridWidth);
        topPanel.add(new JLabel("Grid height: "));
        topPanel.add(gridHeight);
        topPanel.add(new JLabel("Iterations: "));
        topPanel.add(iterations);

        central.add(new JPanel());

        addActionsPanel();
    }

    // set previously selected values for grid width, height and number of iterations
    public void setPrevVals(int inGridWidth, int inGridHeight, int inIterations) {
        gridWidth.setText(Integer.toString(inGridWidth));
        gridHeight.setText(Integer.toString(inGridHeight));
        iterations.setText(Integer.toString(inIterations));
    }

    /**
     * Check if grid height and width are positive values and the number of iterations is a positive integer. 
     * @return True if all these requirements are fulfilled and false otherwise.
     */
    @Override
    public boolean validateInput() {

        // Checks stop at the first bad field, so the user sees one message at a time.
        int gridWidthVal = getInputGridWidth();
        if (gridWidthVal <= 0) {
            JOptionPane.showMessageDialog(null, "Grid width must be a positive integer");
            return false;
        }
        int gridHeightVal = getInputGridHeight();
        if (gridHeightVal <= 0) {
            JOptionPane.showMessageDialog(null, "Grid height must be a positive integer");
            return false;
        }
        int iterationsVal = getInputNumOfIterations();
        if (iterationsVal <= 0) {
            JOptionPane.showMessageDialog(null, "Invalid input value in field \"Iterations\", Expecting a positive integer");
            return false;

        }

        return true;
    }

    /**
     * @return The grid width selected by the user. If invalid value (other than
     * positive integer) was inserted returns -1.
     */
    public int getInputGridWidth() {
        // Any parse failure returns -1. That covers empty text, non-numeric text and numbers
        // beyond int range. validateInput then rejects -1 together with zero and negatives.
        try {
            return Integer.parseInt(gridWidth.getText());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return The grid height selected by the user. If invalid value (other than
     * positive integer) was inserted returns -1.
     */
    public int getInputGridHeight() {
        try {
            return Integer.parseInt(gridHeight.getText());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return The number of iterations selected by the user. If invalid value (other than
     * positive integer) was inserted returns -1.
     */
    public int getInputNumOfIterations() {
        try {
            return Integer.parseInt(iterations.getText());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
