/*
 * Tests gene sets for enrichment of miRNA targets, handing the sets, background, species and
 * settings to MiRNAAnalAlgo along with the organism's miRNATargets directory. extractInput must
 * succeed before doYourThing, since it sets the correction method that getInfo formats.
 * doYourThing first lets the parent prepare geneSets, bgSet and threshPVal, then runs the
 * algorithm and wraps its results, their category names and the run settings in an EnrichmentSol.
 * Output text reaches the same listeners both through the output handler and through direct
 * registration.
 */
package expander.operations;

import edu.tau.compbio.algorithm.MiRNAAnalAlgo;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.interaction.mirna.MiRNATargetEnrichment;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.species.Species;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.AlgoOutputHandler;
import edu.tau.compbio.util.CollectionUtil;

import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Performs enrichment over miRNA target scores. 
 */
public class MiRNAAnalOp extends GeneSetsOp
{
////////////////referring to INPUT fields ////////
public static final String BOOTSTRAPS_INPUT    = "Bootstraps";
public static final String MULT_TESTS_CORRECTION_INPUT   = "MTC type";
public static final String MIN_OVELAP_INPUT    = "Minimal required number of target genes in group";
public static final String USE_CONTEXT_SCORES_INPUT = "Use context scores";
public static final String DIRECTION_INPUT = "Enrichment direction";



////////////////////////////////////////////////

private boolean useContextScores = true;
/**
 * Stays 0 when the field is absent, even though the input range starts at 1.
 */
private int minOverlap;
private int bootstraps = 100;
private MultipleTestingCorrection mtc;
private MiRNATargetEnrichment.EnrichmentDirection enrichmentDirection = 
		MiRNATargetEnrichment.EnrichmentDirection.OVER_REPRESENTED;




public MiRNAAnalOp(MainData inStore)
{
	super(inStore,true);
}

protected void defineInputConstraints()
{
	super.defineInputConstraints();
	
	input.setIntegerParam(MIN_OVELAP_INPUT,1,1000,true);
	input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT,true);
	input.setIntegerParam(BOOTSTRAPS_INPUT,100,100000,false);
	input.setBooleanParam(USE_CONTEXT_SCORES_INPUT,false);
	input.setGeneralParam(DIRECTION_INPUT,false);
}	

public boolean doYourThing()
	{
	if (!super.doYourThing())
		return false;
	
	String orgName = store.getOrgInfo().getName();
	// Relative to the working directory: for an organism named human this is
	// ./organisms/human/miRNATargets/ with the platform's separator.
	String targetScanDirPath = "./organisms" +  File.separator + 
		orgName +  File.separator + "miRNATargets" +  File.separator;
	GeneDB geneDB = store.getGeneDB();
	Species species = geneDB.getSpecies();
	AlgoOutputHandler outputHandler = new AlgoOutputHandler(outStreamListeners);

	
	MiRNAAnalAlgo algo = new MiRNAAnalAlgo(targetScanDirPath,species,geneSets,geneDB,
			bootstraps,bgSet,enrichmentDirection,minOverlap,useContextScores,mtc,threshPVal);
	algo.setOutputHandler(outputHandler);
	
	for (AlgoOutputListener outListener : outStreamListeners)
		algo.registerOutStreamListener(outListener);
	
	// An IOException from the run sets errMsg to its message and leaves sol unset; sol is built
	// only after operate returns normally.
	try
		{
		algo.operate();
		
		//save results
		AbstractList<EnrichmentResult> resList = algo.getResults();
		ArrayList info = getInfo();
		String[] miRNANames = extractMiRNANames(resList);
		sol = new EnrichmentSol(getSolName(),info,input,Constants.MIR_ANAL_SOL,miRNANames,resList,geneSets);
		
		return true;
		}
	catch (IOException ioe)
		{
		ioe.printStackTrace();
		errMsg = ioe.getMessage();
		return false;
		}
}

/**
 * Returns the union of the category lists of all results as a string array, which is used as the
 * solution's miRNA names.
 */
private String[] extractMiRNANames(AbstractList<EnrichmentResult> inEnrichments)
	{
	int size = inEnrichments.size();
	AbstractList[] allCatLists = new AbstractList[size];
	
	for (int i = 0; i < size ; i++)
		{
		EnrichmentResult nextRes = inEnrichments.get(i);
		allCatLists[i] = nextRes.getCategories();
		}
	
	Collection catsUnion = CollectionUtil.getUnion(allCatLists);
	return CollectionUtil.buildStringArray(catsUnion);
	}

protected boolean extractInput()
	{
	if (!super.extractInput())
		return false; 
	
	if (input.containsField(BOOTSTRAPS_INPUT))
		bootstraps = input.getIntVal(BOOTSTRAPS_INPUT);
	
	if (input.containsField(MIN_OVELAP_INPUT))
		minOverlap = input.getIntVal(MIN_OVELAP_INPUT);
	
	
	// The correction method is required: any value that is not a MultipleTestingCorrection ends
	// extraction with false and no errMsg.
	Object obj = input.getVal(MULT_TESTS_CORRECTION_INPUT);
	
	if (obj instanceof MultipleTestingCorrection)
		mtc = (MultipleTestingCorrection)obj;
	else
		return false;
	
	if (input.containsField(USE_CONTEXT_SCORES_INPUT))
		useContextScores = input.getBoolVal(USE_CONTEXT_SCORES_INPUT);
	
	if (input.containsField(DIRECTION_INPUT))
		{
		// A direction value of another type is ignored, keeping OVER_REPRESENTED or the last valid
		// value.
		Object direction = input.getVal(DIRECTION_INPUT);
		if (direction instanceof MiRNATargetEnrichment.EnrichmentDirection)
			enrichmentDirection = (MiRNATargetEnrichment.EnrichmentDirection)direction;
		}
	
	return true;
	}

protected String getSolName()
	{
	// Keyed by the gene-set name, so numbering runs per set; a set named Clusters with serial
	// number 2 gives "Clusters miRNA Enrich.2", with no space before the number.
	SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "miRNA Enrich.");
	return (geneSets.getName() + " " + "miRNA Enrich." + sng.getNextNumber());
	}

public ArrayList<String> getInfo()
	{
	ArrayList<String> res = super.getInfo();
	// mtc is null until extractInput has succeeded, so calling this earlier throws.
	String correctionStr = mtc.toString();
	res.add("Enrichment direction: " + enrichmentDirection.toString());
	res.add("Use context scores: " + useContextScores);
	res.add("Bootstraps: " + bootstraps);
	res.add("MTC type: " + correctionStr);
	// The overlap minimum is reported only for the over-represented direction.
	if (enrichmentDirection == MiRNATargetEnrichment.EnrichmentDirection.OVER_REPRESENTED)
		res.add(MIN_OVELAP_INPUT + ":  " +  Integer.toString(minOverlap));
	return res;
	}


public String getName()
	{
	return "miRNA Enrich.";
	}
}
