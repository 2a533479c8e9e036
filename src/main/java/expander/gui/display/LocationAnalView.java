package expander.gui.display;

import edu.stanford.genomics.domain.Dataset;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.geneorder.SysbioAnnotatedGenome;
import edu.tau.compbio.geneorder.TrivialDataset;
import edu.tau.compbio.interaction.view.geneorder.CaryoscopeViewerPanel;
import edu.tau.compbio.interaction.view.geneorder.ColorMapPaintScheme;

import expander.ds.EnrichmentSol;
import expander.ds.OrganismInfo;
import expander.gui.dialog.EnrichmentSolAssocViewDlg;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;

/** Container for several location-based enrichment views */
public class LocationAnalView extends EnrichmentView {


	/** Genome featured is the base of this operation */
	private SysbioAnnotatedGenome annotatedGenome;

	/** List of all frames used for viewing locations (disposed on close) */
	private ArrayList<JFrame> locViewFrames = new ArrayList<JFrame>();

	/**
	 * Static, so one count is shared by every LocationAnalView instance; the getter and setter
	 * below read and write this shared value.
	 */
	private static int numOfUsedColors = 0;

	/** Constructor */
	public LocationAnalView(JFrame inOwner, EnrichmentSol inSol, SysbioAnnotatedGenome inAnnotatedGenome, OrganismInfo inOrgInfo, boolean inCommonYScale, boolean inShowDiagrams) {
		super(inOwner, inSol, inOrgInfo, inCommonYScale, inShowDiagrams);
		annotatedGenome = inAnnotatedGenome;
	}

	protected JToolBar createToolBar() {
		JToolBar res = new JToolBar();

		String imageIconsLoc = "./images/";
		// The icon path is relative to the working directory. JToolBar.add returns the button it
		// was given, which makes the cast hold.
		JButton viewLocsBtn = (JButton) res.add(new JButton(new ImageIcon(imageIconsLoc+"caryo16.png")));
	    viewLocsBtn.setToolTipText("View Locations");
		viewLocsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 	{
				onActionShowLocs();
			}
		});

		return res;
	}

	/** Select a gene set whose locations are to be viewed */
	private void onActionShowLocs() {

		// With no dialog listener there is no stack to register the dialog on, so the action does
		// nothing.
		if (dlgListener == null)
			return; /* No registered dialog lsit */

		/* Inner dialog action listener */
		ActionListener listener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String op = e.getActionCommand(); /* Get button caption */

				// Relies on the dialog opened in this method being the top of the listener's stack
				// when its buttons fire.
				EnrichmentSolAssocViewDlg dlg = (EnrichmentSolAssocViewDlg)dlgListener.getTopStackDlg(); /* Get top dialog */

				if (op.equals("Cancel")) { /* On Cancel: */
					dlgListener.dlgClosed(dlg); /* Unregister dialog */
					dlg.dispose(); /* Release dialog */
				}

				if (op.equals("OK")) { /* On OK: */

					// On invalid input the dialog stays open and registered, so the user can
					// correct the selection.
					if (!dlg.validateInput()) return; /* Validate input; on error do nothing */

					String setName = dlg.getSelectedSetName(); /* Get name of selected gene set */

					// The set name is read before disposal. The dialog is unregistered before the
					// location frame opens.
					dlgListener.dlgClosed(dlg); /* Unregister dialog */
					dlg.dispose(); /* Release dialog */

					displayLocations(setName); /* Display locations of selected set */
				}
			}
		};

		/* Input dialog initialization */
		String[] solNames = new String[]{getName()};
		String[] solKeys = new String[]{sol.getKey()};
		String[][] setNames = new String[][]{getEnrichmentViewTitles()};

		EnrichmentSolAssocViewDlg dlg;
		dlg = new EnrichmentSolAssocViewDlg(ownerFrame, "View locations", solNames, solKeys, setNames,
										 solNames[0], listener);

		// Registered before it is shown, so getTopStackDlg in the listener above returns this
		// dialog.
		dlgListener.dlgOpened(dlg);
		dlg.pack();
		dlg.setLocationRelativeTo(this);

		dlg.setVisible(true);
	}

	/** Display locations of gene set selected by the user */
	public void displayLocations(String inViewTitle) {

		// The title must be one of getEnrichmentViewTitles(), which are the only choices offered
		// in the dialog.
		SingleEnrichmentView relevantView = getViewByTitle(inViewTitle); /* Get underlying view */
		int setInd = relevantView.getSetInd(); /* Get set index in geen container */

		GeneSet set = sol.getBaseSets().getSet(setInd); /* Get set itself */

		if (set == null) return; /* Do nothing if required gene set is missing */

		/* Create a list of location datasets */
		AbstractList<Dataset> datasets = createDatasets(set);

		/* Create display painting scheme coloring genes of the derived sets */
		ColorMapPaintScheme paintScheme = createPaintScheme(set);

		CaryoscopeViewerPanel posPanel = new CaryoscopeViewerPanel(); /* Create new position viewer */
		posPanel.setPaintScheme(paintScheme); /* Set default pain scheme */
		posPanel.setAnnotatedGenome(annotatedGenome, datasets); /* Supply genome and datasets */

		JFrame frame = new JFrame("Positions");
		frame.add(posPanel);
		frame.setVisible(true);
		// Kept so that onClose can dispose it. A frame the user already closed stays listed, and
		// disposing a window again is harmless.
		locViewFrames.add(frame);

		// Closing disposes the frame rather than hiding it. On opening it is maximized.
		frame.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				e.getWindow().dispose();
			}

			public void windowOpened(WindowEvent e) {
				JFrame frame = (JFrame) e.getWindow();
				frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
			}
		});
	}


	/** Create a list of location datasets corresponding to a given gene set */
	private AbstractList<Dataset> createDatasets(GeneSet inSet) {
		AbstractList<Dataset> res = new ArrayList<Dataset>();

		GeneSetsContainer enrichedSets = sol.getEnrichmentDerivedSets(inSet.getName()); /* Get sets enriched with inSet */

		/* Add dummy dataset corresponding to the original set */
		TrivialDataset defaultSet = new TrivialDataset("All", annotatedGenome, inSet.getGeneIds());
		// Only the whole set becomes a dataset. Its derived sets are told apart by the colors from
		// createPaintScheme.
		res.add(defaultSet);

		return res;
	}

	/** Create display painting scheme coloring genes of the derived sets */
	private ColorMapPaintScheme createPaintScheme(GeneSet inSet) {
		ColorMapPaintScheme res = new ColorMapPaintScheme();

		GeneSetsContainer sets = sol.getEnrichmentDerivedSets(inSet.getName()); /* Get sets enriched with inSet */

		int numOfSets = sets.countSets(); /* Count gene sets */

		/* Associate genes with dataset colors */
		for (int i=0; i<numOfSets; i++) {
			 GeneSet set_i = sets.getSet(i); /* Get i-th set */

			 List<String> ids = set_i.getGeneIds(); /* Get IDs of gene set */

			 String locName = set_i.getName(); /* Get set name */
			 // Colors are looked up by set name. A name absent from the table gives a null color.
			 Color locCol = (Color)colorTable.get(locName); /* Get set color */

			 res.setColor(ids, locCol); /* Associate each gene with corresponding color */
		}

		return res;
	}

	/** Close all location view frames when the view is closed */
	public void onClose() {

		// Frames are disposed before the base class closes the view.
		for (JFrame extFrame : locViewFrames)
			extFrame.dispose();

		super.onClose();
	}

	public int getNumOfUsedColors() {
		return numOfUsedColors;
	}

	public void setNumOfUsedColors(int inval) {
		numOfUsedColors = inval;
	}
}
