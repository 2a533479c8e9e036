/*
 * Runs the Matisse module finder over the loaded interaction network and turns the modules it
 * finds into a network clustering solution. The finder is seeded with front nodes taken either
 * from the study's gene ids or from the first token of each line of a text file. extractInput must
 * run first to fill beta, the size bounds and the front-node source. doYourThing then reads the
 * network from the store, gathers and filters the front nodes, runs the finder with Pearson
 * correlations over the study, and maps every gene to a numbered module name. The four-argument
 * generateSolution override builds the NetworkClustSol that the inherited version fills in.
 */
package expander.operations;

import edu.tau.compbio.expression.algo.CorrelationType;
import edu.tau.compbio.expression.algo.SimpleCorrelationAnalysis;
import edu.tau.compbio.interaction.AnnotatedInteractorSet;
import edu.tau.compbio.interaction.AnnotatedInteractorSetList;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.finders.MatisseFinder;
import edu.tau.compbio.util.CollectionUtil;

import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.util.SerialNumberGenerator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class MatisseOp extends ClustOp
{
////////////////referring to INPUT fields ////////
public static final String BETA_PARAM_INPUT    = "Beta parameter input";
public static final String MAX_MODULE_SIZE_INPUT   = "Maximal module size input";
public static final String MIN_MODULE_SIZE_INPUT = "Minimal module size input";
public static final String FRONT_NODES_SOURCE_INPUT   = "Front node source input";
public static final String FRONT_NODES_FILE_PATH_INPUT = "Front node file path input";


public static final int FRONT_NODES_FILTERED_DATA = 0;
public static final int FRONT_NODES_FROM_FILE = 1;

public static final int MAX_EXP_NUM_OF_FRONT_NODES = 3000;

/**
 * Set from the store at the start of every doYourThing call; a null network stops the run before
 * anything else happens.
 */
private InteractionMap network;

private float beta = 0.95f;
private int maxModuleSize = 100;
private int  minModuleSize = 0;
private int frontNodesSel = FRONT_NODES_FILTERED_DATA;
private String frontNodesFilePath;
/**
 * Holds either the study's own gene id list or a fresh list read from file; after the overlap step
 * it holds only ids present in the network, each once.
 */
private AbstractList<String> idsOfFrontNodes;

public MatisseOp(MainData inData)
	{
	super(inData);
	}

public boolean doYourThing()
	{
	network = store.getInteractionsMap();
	if (network == null)
		{
		errMsg = "No network has been loaded";
		return false;
		}
	
	//same id can be used for different organisms (speciess) of different types - 
	//assuming the same type is used, this redundancy is removed from the network 
	network.reindexInteractors();
	
	//generates idsOfFrontNodes
	if (!extractIdsOfFrontNodes())
		return false;	
	
	// The count is taken before filtering against the network, so duplicate or unknown ids still
	// count toward the limit; with no msgMoover the run goes on without asking.
	if (msgMoover != null && idsOfFrontNodes.size() > MAX_EXP_NUM_OF_FRONT_NODES)
		{
		boolean confirmation = msgMoover.confirm("Number of front nodes is too high (exceeds " + MAX_EXP_NUM_OF_FRONT_NODES + "). Continue?");
		if (!confirmation)
			{
			errMsg = "Operation cancelled";
			return false;
			}
		}
	
	//ensuring that all the fron nodes are found in the network
   Set<String> frontNodesNetworkOverlapIds =
   			CollectionUtil.getOverlap(network.getIdentifiers(), idsOfFrontNodes);
   
   // getOverlap returns a Set, so this step also collapses duplicates read from file, and ids
   // absent from the network are dropped before the finder sees them.
   idsOfFrontNodes.clear();
   idsOfFrontNodes.addAll(frontNodesNetworkOverlapIds);
	
   MatisseFinder matisse = new MatisseFinder("",idsOfFrontNodes,maxModuleSize, beta);
   
   // Size constraints are set only for a positive minimum; with a minimum of 10 and a maximum of
   // 100 the call passes 10, 5 and 100, the middle value being the integer half of the minimum.
   if (minModuleSize > 0)
   	matisse.setOutputSizeConstraints(minModuleSize,minModuleSize/2,maxModuleSize);

   // Correlations are Pearson over the study's data, and the same study is passed to findModules
   // along with the network.
   SimpleCorrelationAnalysis sca = new SimpleCorrelationAnalysis(study,CorrelationType.PEARSON_CORRELATION);
   matisse.findModules(network, sca, study);	
   
	AnnotatedInteractorSetList<AnnotatedInteractorSet> sets = matisse.getModules();

	ArrayList<String> algoInput = new ArrayList<String>();
	algoInput.add(MAX_MODULE_SIZE_INPUT + ":\t" + maxModuleSize);
	algoInput.add(MIN_MODULE_SIZE_INPUT + ":\t" + minModuleSize);
	algoInput.add(BETA_PARAM_INPUT + ":\t" + beta);
	if (frontNodesSel == FRONT_NODES_FILTERED_DATA)
		algoInput.add(FRONT_NODES_SOURCE_INPUT + ":\tFiltered data");
	else
		algoInput.add(FRONT_NODES_SOURCE_INPUT + ":\tfile - " + frontNodesFilePath);
	
	//saving results
	Hashtable<String,String> genesToModules = new Hashtable<String,String>();

	int numOfSets = sets.size();
	ArrayList<String> moduleNames = new ArrayList<String>();

	for (int i = 0; i < numOfSets; i++)
		{
		AnnotatedInteractorSet set_i = sets.getSubset(i);
   	// Modules are named by position from 1, so sets 0, 1 and 2 become Module 1, Module 2 and
   	// Module 3, and moduleNames keeps that order.
   	String name_i = "Module " + (i+1);
		moduleNames.add(name_i);
   	AbstractList<String> geneIDs = set_i.getGeneIds();
   		
   	Iterator iter = geneIDs.iterator();
   		
   	// Hashtable.put overwrites, so a gene in several modules keeps only the last one: a gene in
   	// Module 1 and Module 3 ends up mapped to Module 3.
   	while (iter.hasNext())
   		genesToModules.put(iter.next().toString(),name_i);
		}

	if (!generateSolution("Matisse",algoInput, genesToModules, moduleNames))
		{
		errMsg = "Failed generating solution";
		return false;
		}
	
	return true;
	}

////////////////////input setting//////////
protected void defineInputConstraints()
	{
	super.defineInputConstraints();
	// Beta is limited to 0..1 and both size bounds to 0..10000; FRONT_NODES_SOURCE_INPUT, 0 or 1,
	// is the only field passed true here, and extractInput reads it without a containsField check.
	input.setFloatParam(BETA_PARAM_INPUT,0.0f,1.0f,false);
	input.setIntegerParam(MAX_MODULE_SIZE_INPUT,0,10000,false);
	input.setIntegerParam(MIN_MODULE_SIZE_INPUT,0,10000,false);
	input.setIntegerParam(FRONT_NODES_SOURCE_INPUT,0,1,true);
	input.setStringParam(FRONT_NODES_FILE_PATH_INPUT,1,1000,false);
	}

/**
 * Fills idsOfFrontNodes and returns false with errMsg set on any read failure; in the
 * filtered-data case the study's list is used as returned, with no copy made here.
 */
private boolean extractIdsOfFrontNodes()
	{
	if (frontNodesSel == FRONT_NODES_FILTERED_DATA)
		{
		idsOfFrontNodes = study.getGeneIds();
		return true;
		}
	
	idsOfFrontNodes = new ArrayList<String>();
	
	try
		{
		FileReader fis = new FileReader(frontNodesFilePath);
		BufferedReader bfr = new BufferedReader(fis);
		String nextLine;
			
		while ((nextLine = bfr.readLine()) != null)
			{
    		StringTokenizer strToken = new StringTokenizer(nextLine);
    		//blank lines carry no gene id
    		if (!strToken.hasMoreTokens())
    			continue;
    		// Only the first whitespace-separated token counts, so a line "geneA 0.5" contributes
    		// geneA; duplicates are kept until the overlap step.
    		String geneID = strToken.nextToken();
    		idsOfFrontNodes.add(geneID);
			}
		
		bfr.close();
		fis.close();
		
		return true;
		}
	catch (Exception e)
		{
		e.printStackTrace();
		errMsg = "Error reading file:  " + frontNodesFilePath + " \n " + e;
		return false;
		}
	
	}
	
protected boolean extractInput()
	{
	if (!super.extractInput())
		return false;
	if (input.containsField(BETA_PARAM_INPUT))
		beta = input.getFloatVal(BETA_PARAM_INPUT);
	if (input.containsField(MAX_MODULE_SIZE_INPUT))
		maxModuleSize = input.getIntVal(MAX_MODULE_SIZE_INPUT);
	if (input.containsField(MIN_MODULE_SIZE_INPUT))
		minModuleSize = input.getIntVal(MIN_MODULE_SIZE_INPUT);
	// The file path is read only when the file source is chosen, so otherwise it keeps its earlier
	// value.
	frontNodesSel = input.getIntVal(FRONT_NODES_SOURCE_INPUT);
	if (frontNodesSel == FRONT_NODES_FROM_FILE)
		frontNodesFilePath = input.getStrVal(FRONT_NODES_FILE_PATH_INPUT);
	return true;
	}

protected String getSolName()
	{
	// The serial counter is keyed by study id plus "Matisse", so numbering runs per study: a study
	// with ind 2 and serial number 3 gives "Matisse 2.3".
	SerialNumberGenerator sng = store.getSerialNumberGenerator(study.getUniqueID() + "Matisse");
	return ("Matisse " + study.getInd() + "." + sng.getNextNumber());
	}

protected boolean generateSolution(String inAlgoName, ArrayList inAlgoInput, Hashtable<String,String> inGeneToModuleMap, 
		AbstractList<String> namesByOrder)
	{
	// sol is created here before the inherited version runs, and the two casts below rely on it
	// still being this NetworkClustSol; the back-node map and the gene DB are added whatever res
	// is.
	sol = new NetworkClustSol(getSolName(),inAlgoName,inAlgoInput,input);
	//calling 1st version of generate solution
	boolean res = super.generateSolution(inAlgoName,inAlgoInput,inGeneToModuleMap,namesByOrder);
	((NetworkClustSol)sol).fillBackNodesModuleMap(inGeneToModuleMap);
	((NetworkClustSol)sol).setGeneDB(store.getGeneDB());

	return res;
	}

/**
 * Matisse results are gene-to-module maps, so the probe-index form is refused: it only prints a
 * message and always returns false.
 */
protected boolean generateSolution(String inAlgoName, ArrayList inAlgoInput, int[] inProbeToClustMap)
	{
	System.out.println("Wrong method call - MatisseOp cannot use this method for generating a solution.");
	return false;
	}

public String getName()
	{
	return "Matisse";
	}


		
}
