/*
 * Lets the user pick one functional-analysis result and one promoter-analysis result for bicluster
 * filtering, and highlight annotation or TF names from each. The constructor first sorts the given
 * attribute containers into two hashtables keyed by container name. It then builds, for each
 * hashtable, a combo of its keys and a list of the attribute names of the selected container, and
 * a combo listener refreshes that list. The getters read the current combo and list selections;
 * the dialog's owner reads them when OK is pressed.
 */
package expander.gui.dialog;

import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.GeneSetsAttributesContainer;
import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Dialog for advanced filtering of a bicTable.
 *
 *
 */
public class BicTableFilterAdvDlg extends BasicDlg {
	
	private static final String TITLE = "Filter Biclusters - Advanced";
	private static final String[] ACTIONS = { "OK", "Cancel"};
	
	private JComboBox funcAnalSolsCombo;
	private JComboBox promoterAnalSolsCombo;
	
	private JList enrichedFuncNames;
	private JList enrichedTFNames;
	
	/**
	 * Holds containers whose type is GO_FUNCTION, keyed by getName(); storeAttContainers fills it
	 * once, before any control is built.
	 */
	private Hashtable funcAnalAttsHash = new Hashtable();  
	/**
	 * Holds every container of any other type, keyed the same way; a later container with the same
	 * name replaces an earlier one.
	 */
	private Hashtable promoterAnalAttsHash = new Hashtable();  
	
	/**
	 * C'Tor
	 *
	 * @param inListener A listener that will handle the OK/CANCEL buttons of this dlg.
	 * @param inAttContainersList Container list for filtering according to external attributes
	 */
	public BicTableFilterAdvDlg(JFrame owner, ActionListener inListener, ArrayList inAttContainersList)
	{
		super(owner, TITLE, inListener, ACTIONS);
		
		// This must run before the combos are built, since their items are the hashtable keys;
		// Hashtable key order is unsorted, so combo order can differ from the input list order.
		this.storeAttContainers(inAttContainersList);
		
		ControlGroupPanel panel1 = new ControlGroupPanel("Enriched functional classes", true);
		this.central.add(panel1);

		//-- first action:
		Object[] funcAnalSolNames = this.funcAnalAttsHash.keySet().toArray();
		// A combo built from a non-empty array selects its first item, and the else branch below
		// relies on that to fill the list at once.
		this.funcAnalSolsCombo = new JComboBox(funcAnalSolNames);
		
		Object[] listContents;
		GeneSetsAttributesContainer attCont;
		
		// With no functional containers the list starts empty and stays so, since the listener
		// returns at once on an empty combo.
		if ( funcAnalSolNames == null || funcAnalSolNames.length == 0 )
		{
			this.enrichedFuncNames = new JList();
		}
		else
		{
			attCont =  (GeneSetsAttributesContainer)this.funcAnalAttsHash.get(this.funcAnalSolsCombo.getSelectedItem());
			listContents = attCont.getAttNames();
			this.enrichedFuncNames = new JList(listContents);
		}
		JScrollPane enrichedFuncNamesScroll = new JScrollPane(this.enrichedFuncNames);
		
		this.funcAnalSolsCombo.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				if ( BicTableFilterAdvDlg.this.funcAnalSolsCombo.getItemCount() == 0 )
				{
					return;
				}
				// The selected key is looked up through its string form; if that finds no
				// container, the list keeps its previous contents.
				String solName = BicTableFilterAdvDlg.this.funcAnalSolsCombo.getSelectedItem().toString();
				GeneSetsAttributesContainer attCont = (GeneSetsAttributesContainer)BicTableFilterAdvDlg.this.funcAnalAttsHash.get(solName);
				
				if ( attCont == null )
				{
					return;
				}
				Object[] funcNames = attCont.getAttNames();
				BicTableFilterAdvDlg.this.enrichedFuncNames.setListData( funcNames );
			} 
		} );
	
		//-- add the first set of controls:
		panel1.addControl("Use analysis:  ", this.funcAnalSolsCombo, 0, 0);
		panel1.addControl("Annotations:   ", enrichedFuncNamesScroll, 1, 0);
		panel1.placeControls();
		
		
		ControlGroupPanel panel2 = new ControlGroupPanel("Enriched TF binding sites", true);
		this.central.add(panel2);
			
		//-- second action:
		Object[] promoterAnalSolNames = this.promoterAnalAttsHash.keySet().toArray();
		this.promoterAnalSolsCombo = new JComboBox(promoterAnalSolNames);
		
		// This is the same empty-versus-filled choice as for the functional panel, applied to
		// promoter containers.
		if ( promoterAnalSolNames == null || promoterAnalSolNames.length == 0 )
		{
			this.enrichedTFNames = new JList();
		}
		else
		{
			attCont =  (GeneSetsAttributesContainer)this.promoterAnalAttsHash.get(this.promoterAnalSolsCombo.getSelectedItem());
			listContents = attCont.getAttNames();
			this.enrichedTFNames = new JList(listContents);
		}
		
		JScrollPane enrichedTFNamesScroll = new JScrollPane(this.enrichedTFNames);
		
		this.promoterAnalSolsCombo.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				if ( BicTableFilterAdvDlg.this.promoterAnalSolsCombo.getItemCount() == 0 )
				{
					return;
				}
				String solName = BicTableFilterAdvDlg.this.promoterAnalSolsCombo.getSelectedItem().toString();
				GeneSetsAttributesContainer attCont = (GeneSetsAttributesContainer)BicTableFilterAdvDlg.this.promoterAnalAttsHash.get(solName);
				
				if ( attCont == null )
				{
					return;
				}
				Object[] tfNames = attCont.getAttNames();
				BicTableFilterAdvDlg.this.enrichedTFNames.setListData( tfNames );
			} 
		} );
	
		//-- add the second set of controls:
		panel2.addControl("Use analysis:  ", this.promoterAnalSolsCombo, 0, 0);
		panel2.addControl("TF:   ", enrichedTFNamesScroll, 1, 0);
		panel2.placeControls();
		
		this.addActionsPanel();
	}
	
	/**
	 * Returns the container under the combo's current key, or null when the combo is empty because
	 * no functional containers were given.
	 */
	public GeneSetsAttributesContainer getSelFuncAnalSol()
	{
		Object name = this.funcAnalSolsCombo.getSelectedItem();
		
		if ( name == null )
		{
			return null;
		}
		
		return (GeneSetsAttributesContainer)this.funcAnalAttsHash.get(name);
	}
	
	/**
	 * Returns the highlighted annotation names in list order, or an empty array when none are
	 * highlighted.
	 */
	Object[] getSelFuncNames()
	{
		return this.enrichedFuncNames.getSelectedValues();
	}

	Object[] getSelTFNames()
	{
		return this.enrichedTFNames.getSelectedValues();
	}
	
	public GeneSetsAttributesContainer getSelPromAnalSol()
	{
		Object name = this.promoterAnalSolsCombo.getSelectedItem();
		
		if ( name == null )
		{
			return null;
		}
		
		return (GeneSetsAttributesContainer)this.promoterAnalAttsHash.get(name);
	}
	
	/**
	 * Store the attribute-containers.
	 *
	 * @param inAttContainersList List of attribute containers 
	 */
	private void storeAttContainers(ArrayList inAttContainersList)
	{
		// Each container lands in exactly one hashtable: GO_FUNCTION goes to the functional one
		// and all other types go to the promoter one. A container with a null name would make
		// Hashtable.put throw.
		int attGroupsCount = inAttContainersList.size();
		GeneSetsAttributesContainer attCont_i;
		
		for ( int i = 0; i < attGroupsCount; i++ )
		{
			attCont_i = (GeneSetsAttributesContainer)inAttContainersList.get(i);
			
			//-- Funcational analysis:
			if ( attCont_i.getType() == ExperimentalDataType.GO_FUNCTION )
			{
				this.funcAnalAttsHash.put( attCont_i.getName(), attCont_i );
			}
			else //-- Promoter analysis:
			{
				this.promoterAnalAttsHash.put( attCont_i.getName(), attCont_i );
			}
		}
	}

}
