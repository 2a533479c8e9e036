package expander.ds;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.genedb.GeneDBEntry;
import edu.tau.compbio.io.IOStorage;

import expander.util.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Network clustering solution. It also tracks "back nodes": genes that belong to a module but have
 * no set index from the input.
 */
public class NetworkClustSol extends ClusteringSol {

	/**
	 * for each module, the ids of gene nodes that are part of the module but were not in the initial probesContainer
	 * this affects the way the module is the module is analyzed (e.g., enrichments) and the way the projected module is created
	 */
	private Hashtable<String, List<String>> backNodesModuleMap = new Hashtable<String, List<String>>();
	/**
	 * This field is transient, so after deserialization it is null until setGeneDB is called.
	 * Back-node symbols are then null.
	 */
	private transient GeneDB geneDB;
	
	
	
	public NetworkClustSol(String inName,String inAlgoName, ArrayList inAlgoInputDesc,IOStorage algoInput) {
		super(inName,inAlgoName, inAlgoInputDesc, algoInput);
	}


	@Override
	public int getType()
	{
		// Overrides the type reported by ClusteringSol with the fixed value 29.
		return Constants.NETWORK_CLUST_SOL;
	}
	

	////////////////////////// Utility functions ///////////////////////////
	
	/**
	 * fill the backNodesModuleMap, by the information from a gene ID to module name map
	 * assuming that if a gene is not in the probesContainer (and thus did not get a index attached to it),
	 * it is a "back node"
	 * @param inGeneToModuleMap
	 */
	public void fillBackNodesModuleMap(Hashtable<String, String> inGeneToModuleMap)
	{
		Set<String> geneIDs = inGeneToModuleMap.keySet();
		for (String geneID : geneIDs)
		{
			// A gene that belongs to at least one set is not a back node. A null or empty result
			// means it is one.
			int [] setsOfGene = getSetsOf(geneID);
			if (setsOfGene != null && setsOfGene.length > 0)
				continue;
			
			String moduleName = inGeneToModuleMap.get(geneID);
			addBackNodeForModule(geneID, moduleName);
		}
	}
	
	/**
	 * The list is created on first use. Adding the same gene twice stores it twice.
	 */
	public void addBackNodeForModule(String inGeneId, String inModuleName)
	{
		List<String> moduleBackNodes = backNodesModuleMap.get(inModuleName);
		if (moduleBackNodes == null)
		{
			moduleBackNodes = new ArrayList<String>();
			backNodesModuleMap.put(inModuleName, moduleBackNodes);
		}
		moduleBackNodes.add(inGeneId);
	}
	
	/**
	 * Returns null for a module with no back nodes.
	 */
	public List<String> getBackNodes(String inModuleName)
	{
		return backNodesModuleMap.get(inModuleName);
	}
	
	
	/**
	 * the usual getSet returns the GeneSet containing only the genes that
	 * were drawn from the index->Gene ID map (exists only for genes that appeared in the input set)
	 * getSetWithBackNodes will return this set and all the "back nodes"
	 * (explanation for "back nodes" please read fillBackNodesModuleMap)
	 * @param inName
	 * @return see above
	 */
	public GeneSet getSetWithBackNodes(String inName)
	{
		
		GeneSet set = super.getSet(inName);
		List<String> backNodes = backNodesModuleMap.get(inName);
		// With no back nodes, the superclass set itself is returned rather than a copy.
		if (backNodes == null || backNodes.isEmpty())
			return set;

		//original set - ids and symbole names
		SimpleGeneSet newSet= new SimpleGeneSet(inName);
		AbstractList<String> ids = set.getGeneIds();
		for (String id : ids)
			newSet.addGene(id, set.getGeneSymbol(id));

		//back nodes
		for (String id : backNodes)
		{
			String symbol=null;
			// The symbol stays null when no GeneDB is set or the id has no entry.
			if (geneDB!=null) 
				{
					GeneDBEntry entry = geneDB.getEntry(id);
					if (entry!=null) 
						symbol = entry.getName();
				}
			newSet.addGene(id, symbol);
		}
		return newSet;
	}
	
	/**
	 * Writes one "geneId<TAB>setName" line per gene, with back nodes included. Returns false on
	 * any exception.
	 */
	@Override
	public boolean writeToFile(String inFileName, boolean inWriteAsGeneSets)
	{
		try {
			File res = new File(inFileName);
			FileWriter out = new FileWriter(res);
			int numOfSets = countSets();
			for (int i=0; i < numOfSets; i++)
			{
				
				GeneSet set_i = getSet(i);
				
				GeneSet setToWrite = getSetWithBackNodes(set_i.getName());
				

				AbstractList geneIDs = setToWrite.getGeneIds();
				int size = geneIDs.size();
				String setLabel = set_i.getName();
				for (int j=0; j<size; j++)
					out.write(geneIDs.get(j).toString() + "\t" + setLabel + "\n");
				
			}

			out.flush();
			out.close();
		}	
		catch (IOException ioe)
		{ioe.printStackTrace();return false;}
		catch (Exception e)
		{e.printStackTrace();return false;}
		
		return true;
	}
	
	public void setGeneDB(GeneDB geneDB) {
		this.geneDB = geneDB;
	}
	
	/**
	 * getProjectedSol
	 * Project a ClusteringSol onto a subset of the probe list of a PreprocGEData object.
	 * Genes in the ClusteringSol that aren't in the probe list will not be copied into
	 * the clusters.
	 * here we do the same as the super.getProjectedSol, but in addition, we also consider the backNodes
	 *  
	 */
	
	@Override
	public ClusteringSol getProjectedSol(PreprocGEData inData,boolean newName)
	{
		String solName = getName();
		if (newName)
			solName = solName + " on " + inData.getName();
		// The projection keeps the same key and GeneDB as this solution.
		NetworkClustSol res = new NetworkClustSol(solName,algoName, opInfo, opInput);
		res.setGeneDB(this.geneDB);
		res.setKey(getKey());
		// The back-node map is shared rather than filtered by inData. Adding back nodes to either
		// solution shows up in both.
		res.setBackNodesModuleMap(backNodesModuleMap);
		int size = countSets();
		for (int i=0; i<size; i++)
		{
			ProbeCluster clust_i = getClust(i);
			ProbeCluster projected = clust_i.getProjectedClust(inData,newName);
			
			// A cluster whose projection is null is left out of the result.
			if (projected != null)
			{
				res.addCluster(projected);
				projected.updateInternalInfo();
			}
		}
		res.updateInternalInfo();
		return res;
	}

	


	public void setBackNodesModuleMap(
			Hashtable<String, List<String>> backNodesModuleMap) {
		//for each module, its back-nodes are the same as in the input module
		//so the hashtable can be shared
		this.backNodesModuleMap = backNodesModuleMap;
	}

	
	
}
