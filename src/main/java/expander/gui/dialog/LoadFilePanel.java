/*
 * Builds a row with a label, an editable combo for a path and a Browse button that opens a
 * JFileChooser. defaultPath holds the directory the chooser starts in. The constructor, Browse,
 * and addPrevFiles all update it. getSelectedPath resolves a bare file name against defaultPath.
 * isPathValid then checks that the resolved file exists and that the chooser's current filter
 * accepts it.
 */
package expander.gui.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 *	Load file path panel
 */
public class LoadFilePanel extends JPanel {
    protected JComboBox fileNameCombo;
    protected JFileChooser fileChooser;
    /**
     * Relative to the working directory until a constructor argument, a browse or the previous
     * files list replaces it.
     */
    protected File defaultPath = new File("./");
    protected JButton browse;
    protected JLabel labelControl;
    private static final Dimension MIN_FIELD_SIZE = new Dimension(350, 23);

    /**
     * The constructor.
     *
     * @param curDir         if not null - will use this dir in fileChooser
     * @param inLabel        if not null - will use this label, otherwise - default
     * @param curDirSelected - if curDir not null and user didn't select a path yet - the curDir can be the selected
     */
    public LoadFilePanel(File curDir, String inLabel, boolean curDirSelected) {
        if (curDir != null)
            defaultPath = curDir;
        String label = "File Name:";
        if (inLabel != null)
            label = inLabel;
        labelControl = new JLabel(label);
        add(labelControl);
        fileNameCombo = new JComboBox();
        fileNameCombo.setPreferredSize(MIN_FIELD_SIZE);
        fileNameCombo.setEditable(true);
        // When curDirSelected is set, the directory path itself is shown as the initial selection.
        if (curDirSelected && curDir != null)
            fileNameCombo.setSelectedItem(curDir.getPath());
        add(fileNameCombo);
        browse = new JButton("Browse");
        add(browse);
        fileChooser = new JFileChooser();
        if (curDir != null)
            fileChooser.setSelectedFile(curDir);
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBrowse();
            }
        });
    }

    protected void onBrowse() {
        // A typed path that exists becomes the start location; JFileChooser uses a file's parent
        // when given a file.
        String selected = (String) fileNameCombo.getSelectedItem();
        if (selected != null && !selected.equals("")) {
            File tmp = new File(selected);
            if (tmp.exists())
                defaultPath = tmp;
        }
        if (defaultPath != null)
            fileChooser.setCurrentDirectory(defaultPath);
        // Saved so that a cancelled dialog restores the chooser's directory.
        File currentlySelected = fileChooser.getCurrentDirectory();
        int returnVal = fileChooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            fileNameCombo.setSelectedItem(file.getPath());
            // After approval the chosen file's folder becomes the start for the next browse and
            // the base for bare names.
            defaultPath = file.getParentFile();
        } else
            fileChooser.setCurrentDirectory(currentlySelected);
    }

    public String getSelectedPath() {
        String comboVal = (String) fileNameCombo.getSelectedItem();
        if (comboVal != null && !comboVal.equals("")) {
            File selFile = new File(comboVal);
            File dir = selFile.getParentFile();
            // A path with a parent component, such as "/data/x.bed", is returned unchanged. A bare
            // "x.bed" with defaultPath "/data" becomes "/data" + separator + "x.bed".
            if (dir != null) // full path
                return comboVal;
            dir = defaultPath;
            if (dir != null)
                return dir.getPath() + File.separator + comboVal;
            return comboVal;
        }
        // Null or empty text is returned as is; isPathValid treats null as invalid.
        return comboVal;
    }

    public boolean isPathValid() {
        String path = getSelectedPath();
        if (path == null)
            return false;
        File file = new File(path);
        if (!file.exists())
            return false;
        // A file that exists can still fail if the chooser's current filter rejects it.
        if (!fileChooser.accept(file))
            return false;
        return true;
    }

    public void addPrevFiles(Vector inPrevFiles) {
        if (inPrevFiles == null)
            return;
        int size = inPrevFiles.size();
        for (int i = 0; i < size; i++)
            fileNameCombo.addItem(inPrevFiles.elementAt(i));
        // Items are appended and the shown selection is cleared, so nothing is selected by
        // default.
        fileNameCombo.setSelectedItem("");
        if (size == 0)
            return;
        // Only the last entry sets defaultPath, and only if that file still exists.
        String lastElem = (inPrevFiles.elementAt(size - 1)).toString();
        File path = new File(lastElem);
        if (!path.exists())
            return;
        defaultPath = path.getParentFile();
    }

    public void enableControls(boolean inEnable) {
        fileNameCombo.setEnabled(inEnable);
        browse.setEnabled(inEnable);
        labelControl.setEnabled(inEnable);
    }

    public Dimension getMaximumSize() {
        Dimension res = super.getMaximumSize();
        // A fixed height of 30 keeps a BoxLayout parent from stretching this row vertically.
        res.height = 30;
        return res;
    }

    /**
     * @return Returns the fileChooser.
     */
    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    /**
     * @return Returns the fileNameCombo.
     */
    public JComboBox getFileNameCombo() {
        return fileNameCombo;
    }

    /**
     * @param inFileChooser The fileChooser to set.
     */
    public void setFileChooser(JFileChooser inFileChooser) {
        fileChooser = inFileChooser;
    }

    public void setSelectedPath(String inPath) {
        if (inPath == null) {
            // A null path clears the combo and resets the chooser's directory to its default.
            fileNameCombo.setSelectedItem(null);
            fileChooser.setCurrentDirectory(null);
        } else {
            File pathFile = new File(inPath);
            // The chooser moves to the file's folder only if the file exists; the combo shows the
            // text either way.
            if (pathFile.exists())
                fileChooser.setCurrentDirectory(pathFile.getParentFile());
            fileNameCombo.setSelectedItem(inPath);
        }
    }

    /**
     * Returns the default path to select files (if file chooser is used).
     *
     * @return
     */
    public File getDefaultPath() {
        return defaultPath;
    }
}
