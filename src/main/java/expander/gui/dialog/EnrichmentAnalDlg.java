/*
 * Builds the parameter dialog for enrichment analysis on top of GroupAnalDlg, adding panel
 * builders for a background gene set and for a p-value threshold with an optional multiple-tests
 * correction choice. Subclasses call these builders; each stores its controls in protected fields
 * that the getters and validateInput read later. validateInput adds a threshold range check and
 * background-set checks to the inherited ones. Which builders were called decides what the getters
 * can return, e.g. getMultTestsCorrection gives -1 when no correction combo exists.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.operations.GeneSetsOp;
import expander.util.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.AbstractList;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog for acquiring parameters for enrichment analysis.
 */
public class EnrichmentAnalDlg extends GroupAnalDlg {
    //
    // Constants
    //
    public static final String BG_SET_FILE_FIELD = "Background Set File";

    //
    // GUI components
    //
    protected JRadioButton	wholeGenomeBgBtn;
    protected JRadioButton	originalBgBtn;
    protected JRadioButton	filteredBgBtn;
    protected JRadioButton	fileBgBtn;
    protected LoadFilePanel bgFilePanel;
    protected JComboBox		multTestCorrectionCombo;
    protected JTextField	threshPValField;

    public EnrichmentAnalDlg(JFrame owner, String inTitle, Object[] geneSetSolNames,
                             AbstractList<String> netClustSolNames, ActionListener inListener) {
        super(owner, inTitle, geneSetSolNames, netClustSolNames, inListener);
    }

    public EnrichmentAnalDlg(JFrame owner, String inTitle, Object[] geneSetSolNames,
                             AbstractList<String> netClustSolNames, String[] inActions, ActionListener inListener) {
        super(owner, inTitle, geneSetSolNames, netClustSolNames, inActions, inListener);
    }

    /**
     * Groups four background radio buttons so that one is selected; only "From file" enables the
     * file panel. The initial button follows inBgSetSelection, and any value other than the three
     * named constants selects "From file". The listeners refer to bgFilePanel, which is assigned
     * before any of them can run.
     */
    protected ControlGroupPanel createBgSetControls(int inBgSetSelection, String inBgFileName) {
        // Background set
        wholeGenomeBgBtn = new JRadioButton("All genes");
        originalBgBtn = new JRadioButton("Original data");
        filteredBgBtn = new JRadioButton("Filtered data");
        fileBgBtn = new JRadioButton("From file ");

        ButtonGroup group = new ButtonGroup();
        group.add(wholeGenomeBgBtn);
        group.add(originalBgBtn);
        group.add(filteredBgBtn);
        group.add(fileBgBtn);

        wholeGenomeBgBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                bgFilePanel.enableControls(false);
            }
        });

        originalBgBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                bgFilePanel.enableControls(false);
            }
        });

        filteredBgBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                bgFilePanel.enableControls(false);
            }
        });

        fileBgBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                bgFilePanel.enableControls(true);
            }
        });

        if (inBgSetSelection == GeneSetsOp.BG_ALL_GENES)
            wholeGenomeBgBtn.setSelected(true);
        else if (inBgSetSelection == GeneSetsOp.BG_FROM_STUDY_RAW)
            originalBgBtn.setSelected(true);
        else if (inBgSetSelection == GeneSetsOp.BG_FROM_STUDY_FILTERED)
            filteredBgBtn.setSelected(true);
        else fileBgBtn.setSelected(true);

        File bgFile = null;
        if (inBgFileName != null) {
            bgFile = new File(inBgFileName);
        }
        bgFilePanel = new LoadFilePanel(bgFile, "", true);
        // Registers the panel's file name combo in the inherited comboHash under
        // BG_SET_FILE_FIELD.
        comboHash.put(BG_SET_FILE_FIELD, bgFilePanel.getFileNameCombo());

        // The file panel starts enabled only when inBgSetSelection equals 0.
        bgFilePanel.enableControls(inBgSetSelection == 0);

        ControlGroupPanel resPanel = new ControlGroupPanel("Background set", true);
        resPanel.addControl(null, wholeGenomeBgBtn, 3, 0);
        resPanel.addControl(null, originalBgBtn, 3, 0);
        resPanel.addControl(null, filteredBgBtn, 3, 0);
        resPanel.addControl(null, fileBgBtn, 3, 0);
        resPanel.addControl(null, bgFilePanel, 3, 1);
        resPanel.placeControls();

        return resPanel;
    }

    /**
     * Checks the buttons in a fixed order and falls back to BG_FROM_STUDY_RAW when none of the
     * first three is selected.
     */
    public int getBgSetSelection() {
        if (wholeGenomeBgBtn.isSelected()) return GeneSetsOp.BG_ALL_GENES;
        else if (fileBgBtn.isSelected()) return GeneSetsOp.BG_FROM_FILE;
        else if (filteredBgBtn.isSelected()) return GeneSetsOp.BG_FROM_STUDY_FILTERED;
        else return GeneSetsOp.BG_FROM_STUDY_RAW;
    }

    public String getBgFileName() {
        return bgFilePanel.getSelectedPath();
    }

    public float getThreshPVal() {
        return Float.parseFloat(threshPValField.getText());
    }

    /**
     * Adds a correction combo after the plain threshold field. The combo order None, Bonferroni,
     * FDR is translated to and from Constants here and in getMultTestsCorrection, so both must
     * change together.
     */
    protected JPanel createThreshPValuePanel(float inThresh, int inCorrection) {
        JPanel resPanel = createThreshPValuePanel(inThresh);

        // Add multiple tests correction selection
        String[] multTestCorrections = {"None", "Bonferroni", "FDR"};
        multTestCorrectionCombo = new JComboBox<String>(multTestCorrections);

        if (inCorrection == Constants.BONFERONI)
            multTestCorrectionCombo.setSelectedIndex(1);
        else if (inCorrection == Constants.FDR_CORRECTION)
            multTestCorrectionCombo.setSelectedIndex(2);
        else
            multTestCorrectionCombo.setSelectedIndex(0);

        resPanel.add(new JLabel("Multiple tests correction: "));
        resPanel.add(multTestCorrectionCombo);

        return resPanel;
    }

    /**
     * This method and createThreshCorrPValuePanel each create a new threshPValField, so the field
     * built last is the one getThreshPVal reads.
     */
    protected JPanel createThreshPValuePanel(float inThresh) {
        threshPValField = new JTextField(inThresh + "", 5);
        JPanel resPanel = new JPanel();
        resPanel.add(new JLabel("p-value threshold: "));
        resPanel.add(threshPValField);

        return resPanel;
    }

    protected JPanel createThreshCorrPValuePanel(float inThresh) {
        threshPValField = new JTextField(inThresh + "", 5);
        JPanel resPanel = new JPanel();
        resPanel.add(new JLabel("Corrected p-value threshold: "));
        resPanel.add(threshPValField);

        return resPanel;
    }

    /**
     * -1 signals that no correction combo was built, i.e. only a one-argument threshold panel was
     * used.
     */
    public int getMultTestsCorrection() {
        if (multTestCorrectionCombo == null)
            return -1;
        else {
            int sel = multTestCorrectionCombo.getSelectedIndex();
            if (sel == 0)
                return Constants.NO_CORRECTION;
            else if (sel == 1)
                return Constants.BONFERONI;
            else return Constants.FDR_CORRECTION;
        }
    }

    @Override
    public boolean validateInput() {
        if (!super.validateInput())
            return false;

        // The threshold is checked for every dialog, with 0 and 1 both accepted; text that is not
        // a float gives an error message.
        try {
            float threshPVal = getThreshPVal();
            if (threshPVal > 1 || threshPVal < 0) {
                JOptionPane.showMessageDialog(this, "Threshold p-value must be between 0 and 1");
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Invalid input value in field  \"p-value threshold\" (expecting a number between 0 and 1)");
            return false;
        }

        int bgSel = getBgSetSelection();
        switch (bgSel) {
            // For a file background, a null path is reported as empty and a path that names no
            // existing file is rejected.
            case GeneSetsOp.BG_FROM_FILE:
                String fileName = getBgFileName();
                if (fileName == null) {
                    JOptionPane.showMessageDialog(this, "Background file field is empty.");
                    return false;
                }

                File file = new File(fileName);
                if (!file.exists()) {
                    JOptionPane.showMessageDialog(this, "Background file was not found");
                    return false;
                }

                break;
            // The last case needs no break; it rejects including back nodes together with the
            // filtered-data background.
            case GeneSetsOp.BG_FROM_STUDY_FILTERED:
                if (getIncludeBackNodes()) {
                    JOptionPane.showMessageDialog(this, "Cannot include back nodes if the filtered data is used as background. Please change selection.");
                    return false;
                }
        }

        return true;
    }

}
