/*
 * An enrichment solution whose type is always Constants.LOC_ANAL_SOL. Both constructors pass every
 * other argument unchanged to EnrichmentSol and add no behaviour of their own.
 */
package expander.ds;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.events.GeneSetsContainerDetector;
import expander.util.Constants;

import java.util.AbstractList;
import java.util.ArrayList;

public class LocationAnalSol extends EnrichmentSol{

	private int dummyVar=1;
	
	/**
	 * This form hands over the base gene sets as a container object.
	 */
	public LocationAnalSol(String inSolName,ArrayList inOpInfo, IOStorage inInput, String[] inCatNames, 
			AbstractList<EnrichmentResult> inEnrichments, GeneSetsContainer inBaseSets)
	{
		super(inSolName, inOpInfo, inInput,Constants.LOC_ANAL_SOL, 
				inCatNames, inEnrichments, inBaseSets);
	}

	/**
	 * This form names the base sets by a key and a study ID and passes a detector instead of the
	 * container itself.
	 */
	public LocationAnalSol(String inSolName,ArrayList inOpInfo,IOStorage inInput,String[] inCatNames, 
			AbstractList<EnrichmentResult> inEnrichments,String inBaseSetsKey,String inStudyID,GeneSetsContainerDetector inBaseSetsDetector)
	{
		
		super(inSolName,inOpInfo, inInput, Constants.LOC_ANAL_SOL,inCatNames, inEnrichments,inBaseSetsKey, inStudyID,inBaseSetsDetector);
	}

	
	
}
