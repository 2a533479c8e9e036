/*
 * Holds the results of one GSEA run: the gene-set results, the ranked entries and a pathway name
 * map. The constructor takes the results as an array or as a list, and in both cases indexes each
 * gene-set name by its position, so getIndOfSet can look up a result by name.
 */
package expander.ds;

import edu.tau.compbio.algorithm.GSEA;
import edu.tau.compbio.ds.GseaItem;
import edu.tau.compbio.io.IOStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class GseaSol extends GeneralSolution{

	private GseaItem [] gseaResults;
	ArrayList<GseaItem> allRes;
	GSEA.Entry [] ranks;
	HashMap<String, String> pathwayHashNames;
	
	/**
	 * Maps a gene-set name to its position in the results given to the constructor, and is filled
	 * only there. If a name appears twice, the later index wins, because put overwrites the
	 * earlier entry.
	 */
	private Hashtable<String, Integer> name2PosMap = new Hashtable<String, Integer>();
	
	public GseaSol(String inSolName, IOStorage inInput, int inSolType, 
			GseaItem [] inGseaResults, GSEA.Entry [] inRanks,HashMap<String, String> inpathwayHashNames)
	{
		super(inSolType, inSolName, null, inInput);
		gseaResults = inGseaResults;
		ranks = inRanks;
		pathwayHashNames = inpathwayHashNames;
		//prepare the name2PosMap
		for (int i=0; i < gseaResults.length; i++)
			name2PosMap.put(gseaResults[i].getGeneSetName(), i);
	}
	
		public GseaSol(String inSolName, IOStorage inInput, int inSolType, 
				ArrayList<GseaItem> inGseaResults, GSEA.Entry [] inRanks,HashMap<String, String> inpathwayHashNames)
		{
			super(inSolType, inSolName, null, inInput);
			allRes = inGseaResults;
			ranks = inRanks;
			pathwayHashNames = inpathwayHashNames;
			//prepare the name2PosMap
			for (int i=0; i < allRes.size(); i++)
			{
				GseaItem res_i = allRes.get(i);
				name2PosMap.put(res_i.getGeneSetName(), i);
			}
		}
	public ArrayList<GseaItem> getGseaResult() {
		return allRes;
	}
	public GSEA.Entry[] getRanks() {
		return ranks;
	}
	/**
	 * Returns the stored index, or -1 when the name is absent. For example, with results named A,
	 * B and C, "B" gives 1 and "D" gives -1.
	 */
	public int getIndOfSet(String inSetName)
	{
		Integer res = name2PosMap.get(inSetName);
		if (res == null)
			return -1;
		else 
			return res;
	}
	public HashMap<String, String> getPathwayHashNames() {
		return pathwayHashNames;
	}
	
}
