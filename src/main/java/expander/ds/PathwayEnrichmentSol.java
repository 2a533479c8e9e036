/*
 * An enrichment solution for pathway results, with the solution type chosen by the caller. It adds
 * two optional maps, pathway name to ID and an ID converter, which stay null until their setters
 * are called after construction. The constructors pass all other arguments unchanged to
 * EnrichmentSol.
 */
package expander.ds;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.events.GeneSetsContainerDetector;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PathwayEnrichmentSol extends EnrichmentSol {

	
	/**
	 * Looked up by pathway name, and null unless setPathwayName2ID was called.
	 */
	private HashMap<String, String> pathwayName2ID;
	private Map<String, String> idConvertor = null;
	
	public PathwayEnrichmentSol(String inSolName,ArrayList inOpInfo, IOStorage inInput,int inSolType, String [] inCatNames, 
			AbstractList<EnrichmentResult> inEnrichments, GeneSetsContainer inBaseSets)
	{
		super(inSolName, inOpInfo, inInput, inSolType, inCatNames, inEnrichments, inBaseSets);
	}
	
	/**
	 * Like the first constructor, but the base sets are given by key, study ID and detector rather
	 * than as a container.
	 */
	public PathwayEnrichmentSol(String inSolName,ArrayList inOpInfo,IOStorage inInput,int inSolType,
			String[] inCatNames, AbstractList<EnrichmentResult> inEnrichments,String inBaseSetsKey,
			String inStudyID,GeneSetsContainerDetector inBaseSetsDetector)
	{
		
		super(inSolName,inOpInfo, inInput, inSolType,inCatNames, inEnrichments,inBaseSetsKey, inStudyID,inBaseSetsDetector);
	}

	public void setPathwayName2ID(HashMap<String, String> pathwayName2ID) {
		this.pathwayName2ID = pathwayName2ID;
	}
	
	public HashMap<String, String> getPathwayName2ID() {
		return pathwayName2ID;
	}

	public Map<String, String> getIdConvertor() {
		return idConvertor;
	}

	public void setIdConvertor(Map<String, String> idConvertor) {
		this.idConvertor = idConvertor;
	}
	
	
	
}
