package expander.operations;

import edu.tau.compbio.ds.ProbeData;

import expander.ds.ClusteringSol;
import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.ProbeCluster;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Loads a clustering from a tab-separated file with one "probe id, cluster name" line per
 * assignment. A probe may be listed under several clusters.
 */
public class LoadClustSolOp extends ClustOp {
	
	/**
	 * A name for input field containing the file's filename
	 */
	public static final String FILE_NAME_INPUT = "File name";
	
	/**
	 * The file containing the solution's information
	 */
	private String fileName = null;
	
	/**
	 * The type of solution that will be generated
	 * (29 stands for a network clustering solution).
	 */
	private int solType = 0;

	/**
	 * A constructor building this operation with a populated {@link MainData} object
	 * containing all of EXPANDER data.
	 * @param inData the data
	 */
	public LoadClustSolOp(MainData inData)
	{
		super(inData);
	}
	
	@Override
	protected String getSolName()
	{
		SerialNumberGenerator sng = this.store.getSerialNumberGenerator(study.getUniqueID()+"Imported Clusters");
		return "Imported Clusters"+" "+this.study.getInd()+"."+sng.getNextNumber();
	}
	
	@Override
	protected void defineInputConstraints()
	{
		super.defineInputConstraints();
		input.setStringParam(FILE_NAME_INPUT, 1, 1000, true);
	}
	
	@Override
	protected boolean extractInput()
	{
		if (! super.extractInput())
			return false;
		fileName = input.getStrVal(FILE_NAME_INPUT);
		File file = new File(fileName);
		if (! file.exists())
		{
			errMsg = fileName + " - file was not found in the specified path.";
			return false;
		}
		return true;
	}
	
	@Override
	public boolean doYourThing()
	{
		//Read data from file:
		Hashtable<String, ArrayList<String>> probeToClustHash = new Hashtable<String, ArrayList<String>>();
		ArrayList<String> clustNames = new ArrayList<String>();
		Hashtable<String, ArrayList<String>> backnodesHash = new Hashtable<String, ArrayList<String>>();
		String nextLine;
		try
		{
			FileReader fis = new FileReader(fileName);
			BufferedReader bfr = new BufferedReader(fis);
			while ((nextLine = bfr.readLine())!=null)
			{
				StringTokenizer strToken =  new StringTokenizer(nextLine,"\t");
				
				//Create probe cluster hash:
				String probeId = strToken.nextToken();
				String clustName = strToken.nextToken();
				// Probes unknown to the study are dropped, except in type 29. There they are kept
				// as back nodes and still fall through, so their cluster name is registered as
				// well.
				if (study.getProbeIndex(probeId) < 0)
				{
					if (this.solType == Constants.NETWORK_CLUST_SOL)
					{
						//Treat probe as back node
						ArrayList<String> backNodes = backnodesHash.get(clustName);
						if (backNodes == null)
						{
							backNodes = new ArrayList<String>();
							backnodesHash.put(clustName, backNodes);
						}
						backNodes.add(probeId);
					}
					else //Discard probe
						continue;
				}
				// This keeps the clusters in the order in which their names first appear in the
				// file.
				if (! clustNames.contains(clustName))
					clustNames.add(clustName);
				ArrayList<String> clustNamesForProbe = probeToClustHash.get(probeId);
				if (clustNamesForProbe == null)
				{
					clustNamesForProbe = new ArrayList<String>();
					probeToClustHash.put(probeId, clustNamesForProbe);
				}
				clustNamesForProbe.add(clustName);
			}
			bfr.close();
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errMsg = e.toString();
			return false;
		}
		if (! generateSolution(probeToClustHash, backnodesHash, clustNames))
		{
			errMsg = "Could not generate solution.";
			return false;
		}
		return true;
	}
	
	/**
	 * Generates the solution for this operation
	 * @param inProbeToClustsMap a map connecting all loaded probes with their respective assigned clusters
	 * @param inBackNodesMap a map connecting each module name with the IDs of its back nodes
	 * @param namesByOrder The names of the clusters defined in the loaded solution, sorted by the order in
	 * which they should be loaded.
	 * @return <code>true</code> iff the solution was generated successfully 
	 */
	private boolean generateSolution(Hashtable<String, ArrayList<String>> inProbeToClustsMap,
											Hashtable<String, ArrayList<String>> inBackNodesMap,
											final AbstractList<String> namesByOrder)
	{
		ArrayList<String> algoInput = new ArrayList<String>();
		algoInput.add("File name:\t" + fileName);
		if (input.containsField("Comments"))
			algoInput.add("Comments:\t" + input.getStrVal("Comments"));
		if (inProbeToClustsMap == null)
			return false;
		
		switch (this.solType)
		{
			case Constants.NETWORK_CLUST_SOL:
				this.sol = new NetworkClustSol(getSolName(), "Imported Clusters", algoInput, input);
				break;
			default:
				this.sol = new ClusteringSol(getSolName(), "Imported Clusters", algoInput, input);
		}
		// Cluster "0" is never created. It marks unclustered probes.
		for (Iterator iter = namesByOrder.iterator(); iter.hasNext();)
		{
			String clustName = (String)iter.next();
			if(!clustName.equals("0")){
			
				((ClusteringSol)sol).addCluster(new ProbeCluster(clustName, study));
			}
		}
		
		// Probes are assigned in study order, not file order. File IDs that are not study probes
		// are never looked up here.
		int probes = study.sizeProbes();
		for(int i = 0; i < probes; i ++ ){
			ArrayList<String> allClustsForProbe_i = inProbeToClustsMap.get(study.getProbeId(i));
			if (allClustsForProbe_i != null)
			{
				ProbeData probeData = study.getProbeData(i);
				for (Iterator allClustIt = allClustsForProbe_i.iterator(); allClustIt.hasNext();)
				{
					String tempClust = (String)allClustIt.next();
					// A probe listed only under "0" becomes a singleton.
					if(tempClust.equals("0")&&Collections.frequency(allClustsForProbe_i, "0")==allClustsForProbe_i.size()){
						((ClusteringSol) sol).addSingleton(probeData);
						break;
					}
					else if(!tempClust.equals("0")){					
						ProbeCluster cluster = ((ClusteringSol) sol).getClust(tempClust);
						cluster.addProbe(probeData);
					}
				}
			}
		}
		if (this.solType == Constants.NETWORK_CLUST_SOL)
		{
			// Modules are visited in first-appearance order. Modules without back nodes are
			// skipped.
			for (Iterator<String> iter = namesByOrder.iterator(); iter.hasNext();)
			{
				String moduleName = iter.next();
				ArrayList<String> moduleBackNodes = inBackNodesMap.get(moduleName);
				if (moduleBackNodes == null) //there are no back nodes for this module
					continue;
				for (Iterator<String> it = moduleBackNodes.iterator(); it.hasNext();)
				{
					String backNodeID = it.next();
					((NetworkClustSol)sol).addBackNodeForModule(backNodeID, moduleName);
				}
			}			
		}
		// Internal cluster statistics are computed only when calcHomSep is set.
		if (calcHomSep)
		{
			((ClusteringSol)sol).updateInternalInfo();
		}	
		return true;
	}
	
	/**
	 * Returns <code>true</code> iff this operation loaded a modular solution
	 * @return <code>true</code> iff this operation loaded a modular solution
	 */
	public boolean isNetworkClust()
	{
		if (this.solType == Constants.NETWORK_CLUST_SOL)
			return true;
		return false;
	}
	
	/**
	 * Sets the type of solution that will be generated.
	 * @param inSolType The type of solution that will be generated
	 */
	public void setSolType(int inSolType)
	{
		solType = inSolType;
	} 

	@Override
	public String getName() {
		
		return "Imported Clusters";
	}
	
}
