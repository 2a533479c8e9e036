/*
 * Shows one gene set as tabbed views: a read-only heading, a sortable table of gene IDs and
 * symbols, and optional "Interactions" and "Positions" tabs that setInteractors and
 * setAnnotatedGenome add. Every tab passes through the overridden addTab, which records the
 * components that can mark items. highlight, resetMarks and setMarkingColor then forward to that
 * list. Highlighted IDs build up in one shared set across highlight calls until resetMarks clears
 * it.
 */
package expander.gui.display;

import edu.stanford.genomics.domain.Dataset;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.geneorder.SysbioAnnotatedGenome;
import edu.tau.compbio.geneorder.TrivialDataset;
import edu.tau.compbio.gui.display.DisplayPanel;
import edu.tau.compbio.gui.display.ItemMarker;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.events.TableRowSelectionListener;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.SimpleInteractorSet;
import edu.tau.compbio.interaction.view.InteractionPerspectiveView;
import edu.tau.compbio.interaction.view.geneorder.CaryoscopeViewerPanel;
import edu.tau.compbio.interaction.view.graph.InteractionColorHandler;
import edu.tau.compbio.interaction.view.graph.ItemMarkerInteractionPanel;
import edu.tau.compbio.interaction.view.graph.MarkerInteractorColorHandler;
import edu.tau.compbio.interaction.view.graph.SimpleInteractionColorHandler;
import edu.tau.compbio.util.OrderedHash;

import expander.util.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Displays information about a set
 */

public class SingleSetPanel extends TabbedDisplayPanel implements TableRowSelectionListener,ItemMarker{

	public static final int GENE_LIST_TAB = 0;

	private SortableTablePanel geneListTable;

	/**
	 * Union of every ID matched by highlight so far. Only resetMarks empties it, so each view is
	 * handed earlier hits as well as new ones.
	 */
	private HashSet highlightedGenes = new HashSet();

	private GeneSet set;
	private SimpleInteractorSet interactors;
	private SysbioAnnotatedGenome annotatedGenome;

	/**
	 * Kept so that the interaction panel built later in setInteractors starts with the current
	 * color.
	 */
	private Color itemMarkingColor = Color.red;

	/**
	 * Filled only by addTab, in the order tabs are added. It can hold the marker components
	 * collected from a DisplayPanel.
	 */
	private ArrayList itemMarkerViews = new ArrayList();

	private JTextField heading;


	/**
	 * Read only while setInteractors builds its panel. Setting it after that call adds no
	 * Cytoscape button to the existing tab.
	 */
	private CytoscapeViewInitiator cyViewInit=null;

	public SingleSetPanel(String inTitle,GeneSet inSet,String inOrgGenesDBUrl){
		set = inSet;
		if (inTitle == null){
			heading = new JTextField(set.getName());
		}
		else{
			heading = new JTextField(inTitle);
		}
		this.add(heading,BorderLayout.NORTH);
		heading.setEditable(false);
		heading.setFont(new JLabel().getFont());
		//create the table for the gene list
		int size = inSet.size();
		// Row i pairs the i-th ID with the i-th symbol, so both collections need at least size
		// elements in matching order. A set of 3 genes gives a 3x2 array.
		Object[][] data = new String[size][2];
		Object[] geneIDs = inSet.getGeneIds().toArray();
		Object[] geneSymbols = inSet.getGeneSymbols().toArray();
		for (int i = 0; i < size; i++){
			data[i][0] = geneIDs[i];
			data[i][1] = geneSymbols[i];
		}
		String[] tableColHeaders = {"Gene ID", "Gene Symbol"};
		geneListTable = new SortableTablePanel(tableColHeaders, data, inOrgGenesDBUrl, 0, true);
		geneListTable.addRowSelectionListener(this);

		DisplayPanel geneListPanel = new DisplayPanel();
		geneListPanel.setLayout(new BoxLayout(geneListPanel, BoxLayout.Y_AXIS));
		geneListPanel.add(geneListTable);

		String title= "Set content";
		// This calls the overridden addTab, so marker components inside geneListPanel are
		// registered. It is the first tab added.
		this.addTab(title, geneListPanel);

	}


	/**
	 * Sets the hrefs to be used when pop-ups are created.
	 *
	 * @param inUrls the URLs to use for the pop-ups.
	 */
	public void setPopUpURLs(OrderedHash<String,String> inUrls){
		if (geneListTable == null) return;
		geneListTable.setPopUpUrls(inUrls);
	}


	public void updateTitleFromSet(){
		setTitle(set.getName());
	}

	public void setTitle(String inTitle){
		heading.setText(inTitle);
	}
	/**
	 * Row selection in the gene table has no effect on this panel.
	 */
	public void SelectionChanged(Object[][] selectedSegment,JTable source){

	}

	public void addTab(String inTitle,Component inTab){
		super.addTab(inTitle, inTab);
		Component comp = inTab;
		if (inTab instanceof JScrollPane){
			// Only the first child of the viewport is inspected.
			comp = ((JScrollPane)inTab).getViewport().getComponent(0);
		}
		if (comp instanceof ItemMarker){
			itemMarkerViews.add(comp);
		}
		else{
			// Components that are neither an ItemMarker nor a DisplayPanel are still shown but
			// never receive marks.
			if (comp instanceof DisplayPanel){
				Set allMarkerViews = ((DisplayPanel)comp).getItemMarkerComps();
				itemMarkerViews.addAll(allMarkerViews);
			}
		}
	}


		/**
	 * Highlights Ids and displays the change on all relevant views.
	 * @param inIDStrs Ids to be highlighted.
	 * @return an integer denoting the number of Ids which were actually highlighted (existed in this ItemMarker).
	 */
	public int highlight(Set inIDStrs){
		// Each ID is matched by its toString against the set's gene IDs, and IDs outside the set
		// are neither counted nor stored. For input {A, X} and set {A, B}, hits is 1 and A is
		// added. An ID highlighted in an earlier call is counted again.
		int hits = 0;
		Iterator iter = inIDStrs.iterator();
		Collection geneIDs = set.getGeneIds();
		while (iter.hasNext()){
			String idStr = iter.next().toString();
			if (geneIDs.contains(idStr)){
				hits++;
				highlightedGenes.add(idStr);
			}
			else{
				continue;
			}
		}

		 // Views receive the whole accumulated set, not just this call's hits.
		 iter = itemMarkerViews.iterator();
		while (iter.hasNext()){
			Object iComp = iter.next();
			// The list can hold entries that are not ItemMarkers, such as a DisplayPanel's marker
			// components, so each one is checked.
			if (iComp instanceof ItemMarker)
				((ItemMarker)iComp).highlight(highlightedGenes);
		}


		return hits;
	}

			/**
	 * Removes all marks for all entries.
	 */
	public void resetMarks(){
		// The stored IDs are cleared too, so a later highlight starts from an empty set.
		highlightedGenes.clear();
		Iterator iter;
		iter = itemMarkerViews.iterator();
		while (iter.hasNext()){
			Object iComp = iter.next();
			if (iComp instanceof ItemMarker)
				((ItemMarker)iComp).resetMarks();
		}
	}

		/**
		 * Sets the color with which the items are marked.
		 */
	 public void setMarkingColor(Color inColor){
		 // Stored as well as forwarded, so tabs added later start with the same color.
		 itemMarkingColor = inColor;
			Iterator iter = itemMarkerViews.iterator();
			while (iter.hasNext()){
				Object iComp = iter.next();
				if (iComp instanceof ItemMarker)
					((ItemMarker)iComp).setMarkingColor(inColor);
			}
	 }



/**
	 * @return the interactors
	 */
	public SimpleInteractorSet getInteractors() {
		return interactors;
	}

	/**
	 * @param interactors the interactors to set
	 */
	public void setInteractors(SimpleInteractorSet interactors,GeneDB inGeneDB,Collection<String> inBackNodes) {
		this.interactors = interactors;
		// interactors must not be null, because its map is read at once.
		InteractionMap interactions = interactors.getInteractionMap();
		MarkerInteractorColorHandler cHandler1 = new MarkerInteractorColorHandler();
		InteractionColorHandler cHandler2 = new SimpleInteractionColorHandler();
		InteractionPerspectiveView ipv = new InteractionPerspectiveView(set.getName()+" interactions",interactions,interactors);


		ItemMarkerInteractionPanel intsPanel = new ItemMarkerInteractionPanel(null,interactors,ipv,inGeneDB,cHandler1,cHandler2);
		// A null collection skips background coloring of nodes.
		if (inBackNodes != null){
			intsPanel.setBgColor(inBackNodes,Constants.BACK_NODES_BG_COLOR);
		}
		intsPanel.setMarkingColor(itemMarkingColor);
		if (cyViewInit != null){
			// The relative path is resolved against the working directory.
			ImageIcon icon = new ImageIcon(".//images/cytoscape_logo_24.gif");
			JButton cyViewButton = new JButton(icon);
			cyViewButton.setToolTipText("View interactions in Cytoscape");
			cyViewButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// The initiator receives this panel, so it can read the interactors through
					// getInteractors.
					cyViewInit.viewInteractionsInCytoscape(SingleSetPanel.this);
				}
			});
			intsPanel.addExtrenalBtnToToolbar(cyViewButton);
		}

		intsPanel.showToolBar(true);



		String title= "Interactions";
		// Each call adds another Interactions tab and registers another marker view.
		this.addTab(title, intsPanel);

	}



	/**
	 * @return the annotated genome
	 */
	public SysbioAnnotatedGenome getAnnotatedGenome() {
		return annotatedGenome;
	}

	/**
	 * @param inAnnotatedGenome the annotated genome to set
	 * WARNING - adds a tab
	 */
	public void setAnnotatedGenome(SysbioAnnotatedGenome inAnnotatedGenome) {
		this.annotatedGenome = inAnnotatedGenome;
		// Wraps the set's gene IDs with the genome as a single dataset for the position viewer.
		TrivialDataset dataset = new TrivialDataset(set.getName(),annotatedGenome,set.getGeneIds());
		ArrayList<Dataset> datasets = new ArrayList<Dataset>();
		datasets.add(dataset);
		CaryoscopeViewerPanel posPanel  = new CaryoscopeViewerPanel();
		posPanel.setAnnotatedGenome(annotatedGenome, datasets);

		this.addTab("Positions", posPanel);

	}

	/**
	 * Only views registered through addTab are found. The result follows tab order.
	 */
	public ArrayList<SingleEnrichmentView> getEnrichmentViews(){
		Iterator iter;
		iter = itemMarkerViews.iterator();
		ArrayList<SingleEnrichmentView> res = new ArrayList<SingleEnrichmentView>();
		while (iter.hasNext()){
			Object iComp = iter.next();
			if (iComp instanceof SingleEnrichmentView){
				res.add((SingleEnrichmentView)iComp);
			}
		}
		return res;
	}

	public void setCyViewInit(CytoscapeViewInitiator inCyViewInit){
		this.cyViewInit = inCyViewInit;
	}
}
