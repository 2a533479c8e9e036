package expander.gui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * A basic dialog to load one file. User can use browse button
 * as well as choose from a previous list to select a path.
 * If legalSufs is null then all files are legal.
 */
public class LoadFileDlg extends BasicDlg {
    // Identification of the different actions
    private static final String[] ACTIONS = {"OK", "Cancel"};
    protected LoadFilePanel filePanel;
    private String[] legalSufs;
    // static stuff
    protected static boolean hasRes = false;
    protected static String resPath;
    protected static LoadFileDlg staticDlg;

    public LoadFileDlg(JFrame owner, ActionListener inListener, String inTitle, File location) {
        super(owner, inTitle, inListener, ACTIONS);
        addFilePanel(location);
        central.add(new JPanel());
        addActionsPanel();
    }

    /**
     * Extensions of this dialog can redefine this method
     * to add another parameter for the LoadFilePanel.
     */
    protected void addFilePanel(File inLocation) {
        filePanel = new LoadFilePanel(inLocation, null, false);
        // MyFilter reads legalSufs each time it is called, so a later setLegalSufix still takes
        // effect.
        filePanel.getFileChooser().setFileFilter(new MyFilter());
        central.add(filePanel);

    }

    /**
     * Adds a text label above the file panel.
     *
     * @param inText
     */
    public void addText(String inText) {
        JPanel topPanel = new JPanel();
        // The label goes in the dialog's NORTH area. The empty panels on the four sides give it
        // padding.
        add(topPanel, BorderLayout.NORTH);
        topPanel.setLayout(new BorderLayout());
        topPanel.add(new JPanel(), BorderLayout.NORTH);
        topPanel.add(new JLabel(inText), BorderLayout.CENTER);
        topPanel.add(new JPanel(), BorderLayout.WEST);
        topPanel.add(new JPanel(), BorderLayout.EAST);
        topPanel.add(new JPanel(), BorderLayout.SOUTH);
    }

    /**
     * Sets the selected file in this dialog
     *
     * @param inFilePath
     * @return true if path was set successfully
     */
    public boolean setSelectedFile(String inFilePath) {
        // The chooser gets the parent directory and the combo gets the full path. Returns false,
        // changing nothing, when that directory does not exist.
        File file = new File(inFilePath);
        File location = file.getAbsoluteFile().getParentFile();
        if (!location.exists())
            return false;
        filePanel.fileChooser.setSelectedFile(location);
        filePanel.fileNameCombo.setSelectedItem(inFilePath);
        return true;
    }

    /**
     * Shows a modal file dialog and waits until it is closed.
     *
     * @return the selected path, or null if the dialog was cancelled
     */
    public static String showFileDlg(JFrame owner, String inTitle, String inTextToDisplay, File inLocation,
                                     String selectedPath) {
        // The static results are reset on each call, since they outlive the previous dialog.
        resPath = null;
        hasRes = false;
        WindowListener wListener = new WindowAdapter() {
            // Closing the window counts as cancel: resPath stays null.
            public void windowClosing(WindowEvent e) {
                staticDlg.dispose();
                hasRes = true;
            }
        };
        java.awt.event.ActionListener listener = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                String op = e.getActionCommand();
                if (op.equals("OK")) {
                    // Invalid input keeps the dialog open and leaves hasRes false.
                    if (!staticDlg.validateInput())
                        return;
                    resPath = staticDlg.getSelectedPath();
                    staticDlg.dispose();
                    staticDlg = null;
                    hasRes = true;
                } else { // cancel
                    staticDlg.dispose();
                    staticDlg = null;
                    hasRes = true;
                }
            }
        };
        staticDlg = new LoadFileDlg(owner, listener, inTitle, inLocation);
        staticDlg.addText(inTextToDisplay);
        if (selectedPath != null)
            staticDlg.setSelectedFile(selectedPath);
        // A modal dialog's setVisible blocks until the dialog is hidden. The loop below then
        // waits, polling every 500 ms, until a handler sets hasRes.
        staticDlg.setModal(true);
        staticDlg.addWindowListener(wListener);
        staticDlg.pack();
        staticDlg.setLocationRelativeTo(owner);
        staticDlg.setVisible(true);
        try {
            while (!hasRes) {
                Thread.sleep(500);
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        return resPath;
    }

    public void setLegalSufix(String[] inLegalSufs) {
        legalSufs = inLegalSufs;
    }

    public String getSelectedPath() {
        return filePanel.getSelectedPath();
    }

    public void addPrevFiles(Vector inFiles) {
        filePanel.addPrevFiles(inFiles);
    }

    public void addPrevFiles(String[] inFileNames) {
        Vector prevFilesVec = new Vector();
        for (int i = 0; i < inFileNames.length; i++)
            prevFilesVec.add(inFileNames[i]);
        filePanel.addPrevFiles(prevFilesVec);
    }

    public boolean validateInput() {
        if (filePanel.isPathValid())
            return true;
        // Shown with a null parent, so it is centred on the screen rather than on this dialog.
        JOptionPane.showMessageDialog(null, " - file was not found in the specified path.", "Input Error",
                JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Accepts directories and files ending with one of the legal suffixes.
     */
    protected class MyFilter extends FileFilter {
        /**
         * Directories are always accepted so the user can navigate. Suffixes match the end of the
         * whole path, case-sensitively.
         */
        public boolean accept(File file) {
            if (file.isDirectory())
                return true;

            if (legalSufs == null) // all files are legal now..
                return true;

            String path = file.getPath();
            for (int i = 0; i < legalSufs.length; i++) {
                if (path.endsWith(legalSufs[i]))
                    return true;
            }
            return false;
        }

        /**
         * For {".txt", ".csv"} this gives ".txt OR .csv". A non-null array needs at least one
         * suffix.
         */
        public String getDescription() {
            if (legalSufs == null)
                return "All files";
            String res = "";
            int i;
            for (i = 0; i < legalSufs.length - 1; i++)
                res += legalSufs[i] + " OR ";
            res += legalSufs[i];
            return res;
        }
    }
}
