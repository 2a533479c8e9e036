package expander.ds;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.events.GeneSetsContainerDetector;
import expander.util.Constants;

import java.util.ArrayList;

/**
 * A functional analysis operation solution,
 * containing the resulting enrichments and the enriched
 * categories.
 */

public class FuncAnalSol extends EnrichmentSol {

	/**
	 * The lowest raw p-value of all the enrichemtns in
	 * the result.
	 */
	private float minRawPVal = 2;
	
	
	public FuncAnalSol(String inSolName,ArrayList inOpInfo,IOStorage inInput,String[] inFuncNames, 
			ArrayList<EnrichmentResult> inEnrichments,GeneSetsContainer inBaseSets){
		// Type 11 is fixed for this class; the base sets are known right away.
		super(inSolName,inOpInfo,inInput,Constants.FUNC_ANAL_SOL,inFuncNames,inEnrichments,inBaseSets);
		
		
		
	}
	
	/**
	 * The reason we can't just pass the baseSets (unless we change the constructor and export
	 * function of UiOutputFiles) is that we want to get hold of the GeneSetsContainer
	 * only when we actually need it. The reason for this is that in some cases,
	 * a large computation/data can be saved.
	 */
	public FuncAnalSol(String inSolName,ArrayList inOpInfo,IOStorage inInput,String[] inFuncNames, 
			ArrayList<EnrichmentResult> inEnrichments,String inBaseSetsKey,String inStudyID,GeneSetsContainerDetector inBaseSetsDetector){
		// The base sets are looked up by key and study ID only when they are first needed.
		super(inSolName,inOpInfo,inInput,Constants.FUNC_ANAL_SOL,inFuncNames,inEnrichments,inBaseSetsKey,inStudyID,inBaseSetsDetector);
		
		
		
	}

	/**
	 * @return true
	 */
	@Override
	public boolean arePValsCorrected(){		return true;	}
	
	
}
