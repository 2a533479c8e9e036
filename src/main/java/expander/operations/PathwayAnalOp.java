/*
 * Runs a pathway enrichment test for each gene set in the operation's gene-set data against a
 * pathway database read from a file, and wraps the results in a PathwayEnrichmentSol. extractInput
 * first checks the pathway file, the multiple-testing correction, the minimal overlap and the
 * optional ID conversion file, and stores them in fields. doYourThing then loads the optional ID
 * map and the pathway database and runs SimpleEnrichmentAnalysis over all sets against the
 * background set. It builds the solution from the union of pathway names, a title-to-ID map and
 * the inverted ID map. analType picks where the pathway titles are read from and which database
 * name getInfo reports.
 */
package expander.operations;

import edu.tau.compbio.io.MapFileReader;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.pathway.Pathway;
import edu.tau.compbio.pathway.PathwaysDB;
import edu.tau.compbio.pathway.SimpleEnrichmentAnalysis;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.CollectionUtil;

import expander.ds.GeneSetsData;
import expander.ds.MainData;
import expander.ds.OrganismInfo;
import expander.ds.PathwayEnrichmentSol;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class PathwayAnalOp extends GeneSetsOp 
{
	public static final String MULT_TESTS_CORRECTION_INPUT = "MTC type";
	public static final String MIN_SET_PATH_OVELAP_INPUT = "Minimal required number of genes in pathway and set";
	public static final String PATHWAY_FILE_PATH_INPUT = "Pathway file";
	public static final String CONVERSION_FILE_PATH_INPUT = "ID conversion file";
	
	/**
	 * Set at construction. Constants.KEGG_ANAL_SOL reads titles from ./map_title.tab and any other
	 * value reads them from the organism's wikipathways folder; getInfo reports WIKI only for
	 * Constants.WIKI_ANAL_SOL.
	 */
	private int analType;
	
	private String pathwayFilePath;
	
	private String idMapFilePath;
	
	private MultipleTestingCorrection mtc;
	
	/**
	 * Stays 2 when the overlap field is absent from the input; otherwise extractInput replaces it
	 * with a value constrained to the range 1 to 1000.
	 */
	private int minOverlap = 2;
	
	
	public PathwayAnalOp(MainData inStore, int type) 
	{
		super(inStore,true);
		this.analType = type;
	}
	
	/* (non-Javadoc)
	 * @see expander.operations.ExpanderOp#getSolName()
	 */
	protected String getSolName() 
	{
		// The generator is keyed by set name plus label, so numbering runs separately for each
		// gene-set data. For example, with sets named Clusters and a next number of 3, the name is
		// "Clusters Pathway Enrich.3".
		SerialNumberGenerator sng = store.getSerialNumberGenerator(
				this.geneSets.getName() + "Pathway Enrich.");
		
		return this.geneSets.getName() + " " +"Pathway Enrich." + sng.getNextNumber();
	}
	
	
	/* (non-Javadoc)
	 * @see expander.operations.ExpanderOp#defineInputConstraints()
	 */
	protected void defineInputConstraints() 
	{
		super.defineInputConstraints();
		
		// minimal required pathway to gene set overlap
		input.setIntegerParam(MIN_SET_PATH_OVELAP_INPUT,1,1000,false);
		
		// multiple test correction method
		input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT,true);
		
		// pathway file
		input.setStringParam(PATHWAY_FILE_PATH_INPUT,1,1000, true);		
		
		// uid conversion file
		// note the assumption that the same file has identifier conversion
		// information for the background and for the genes
		input.setStringParam(CONVERSION_FILE_PATH_INPUT,1,1000,false);	
	}
	
	

	/* (non-Javadoc)
	 * @see expander.operations.ExpanderOp#extractInput()
	 */
	protected boolean extractInput() 
	{
		// Base-class input is extracted first. Each later failure returns false with errMsg set
		// and leaves the remaining fields unassigned.
		if (!super.extractInput()) return false;
		
		this.pathwayFilePath = this.input.getStrVal(PathwayAnalOp.PATHWAY_FILE_PATH_INPUT);
		File file = new File(this.pathwayFilePath);
		if (!file.exists())
		{
			errMsg = "Please make sure you have downloaded the specific organism data in to your " +
			"'organisms' directory.\n\nDetails: cannot find path " + 
			this.pathwayFilePath;
			return false;
		}
		
		 try  
		 {
			// A value of another type is reported as an input error instead of escaping as an
			// exception.
			this.mtc = (MultipleTestingCorrection)
			this.input.getVal(PathwayAnalOp.MULT_TESTS_CORRECTION_INPUT);
		 }
		 catch (ClassCastException cce)
		 {
			 this.errMsg = "Unexpected input in field " + PathwayAnalOp.MULT_TESTS_CORRECTION_INPUT
			 				+ " - " + cce;
			 
			 return false;
		 }
		 
		 // set min overlap - if it is present
		 if (input.containsField(MIN_SET_PATH_OVELAP_INPUT))
		 {
			 this.minOverlap = input.getIntVal(MIN_SET_PATH_OVELAP_INPUT);
		 }
		 
		 // get & set the ID convertion file
		 // note that we assume that both the background and the genes lists 
		 // has genes IDs that can be converted with this file		 
		 if (this.input.containsField(PathwayAnalOp.CONVERSION_FILE_PATH_INPUT))
		 {
			 // This field stays null when the input has no conversion file, so doYourThing skips
			 // ID conversion and stores a null inverse convertor in the solution.
			 this.idMapFilePath = 
				 this.input.getStrVal(PathwayAnalOp.CONVERSION_FILE_PATH_INPUT);
			 file = new File(this.idMapFilePath);
			 if (!file.exists())
			 {
				errMsg = "Please make sure you have downloaded the specific organism data in to your " +
				"'organisms' directory.\n\nDetails: cannot find path " + 
				this.idMapFilePath;
				return false;
			 }			 
		 }
		 
		 return true;
	}
	

	
	public boolean doYourThing()
	{
		if (!super.doYourThing())
		{
			return false;
		}
		
		try
		{
			Hashtable<String, String> idConvertor = null;
			
			Hashtable<String, String> invIdConvertor = null;
			
			OrganismInfo org = store.getOrgInfo();
			
			if (this.idMapFilePath != null)
			{
				idConvertor = new Hashtable<String, String>();
				invIdConvertor = new Hashtable<String, String>();
				
				MapFileReader reader = new MapFileReader();
				
				reader.readMapFile(this.idMapFilePath,idConvertor,null);
				
				// create an inverted convertor for later use
				Set<String> keys = idConvertor.keySet();
				for (String key : keys)
				{
					// Maps converted IDs back to the file's original IDs. When several keys share
					// one value, only one of them survives, depending on Hashtable iteration
					// order.
					invIdConvertor.put(idConvertor.get(key), key);
				}
			}					
							
			String mapNamesFilePath = "";
			
			// KEGG titles come from a shared file in the working directory; WikiPathways titles
			// come from the organism's own folder under ./organisms.
			if (this.analType == Constants.KEGG_ANAL_SOL)
			{
				mapNamesFilePath = "./map_title.tab";
			}
			else
			{
				String WikiDirPath =
					"./organisms"+File.separator+org.getName() + File.separator + "wikipathways" + File.separator;
				mapNamesFilePath = WikiDirPath + "map_title.tab";
			}
			
			
			PathwaysDB pathwayDB = new PathwaysDB();
			
			String orgName;
			// The organism name comes from the study when one is set. Otherwise it comes from the
			// gene sets, which must then be GeneSetsData, or the cast throws and the catch below
			// reports the failure.
			if(this.study != null)
			{
				orgName = this.study.getOrgName();
			}
			else
			{
				orgName = ((GeneSetsData) this.geneSets).getOrgName();
			}
			pathwayDB.readKEGGFormat(orgName, 
			 							mapNamesFilePath,
			 							this.pathwayFilePath,
			 							idConvertor);
			 							
		
			
			SimpleEnrichmentAnalysis anal = new  SimpleEnrichmentAnalysis();
			
			int numOfSets = this.geneSets.countSets();
			// Gene sets are passed to the analysis in index order, as plain ID collections.
			ArrayList<Collection<String>> listedSets = new ArrayList<Collection<String>>();
			for (int i=0; i<numOfSets; i++)
			{
				listedSets.add(this.geneSets.getSet(i).getGeneIds());
			}
			
			HashSet<String> bgHashSet = new HashSet<String>();
			bgHashSet.addAll(this.bgSet);
			
			// run enrichment analysis
			AbstractList<EnrichmentResult> resList =
							anal.computeEnrichments(listedSets, 
														bgHashSet, 
														pathwayDB,
														this.threshPVal,
														this.minOverlap,
														this.mtc);

			// A null result list counts as failure of the whole operation.
			if (resList == null)
			{
				this.errMsg = this.getName() + " operation failed";
				return false;
			}
			
			// store results in sol
			String[] pathwayNames = this.extractPathwayNames(resList);
			
			ArrayList<String> info = this.getInfo();
			
			HashMap<String,String> pathwayName2ID = this.getNames2MapIDs(pathwayDB);
			
			// The solution receives the full result list plus the union of pathway names; the
			// title-to-ID map and the inverse convertor are attached afterwards through setters.
			sol = new PathwayEnrichmentSol(
								this.getSolName(),
								info,
								this.input,
								this.analType,
								pathwayNames,
								resList,
								this.geneSets);
			
			((PathwayEnrichmentSol)sol).setPathwayName2ID(pathwayName2ID);
			
			((PathwayEnrichmentSol)sol).setIdConvertor(invIdConvertor);
			
		}
		catch (Exception e)
		{
			// Any exception, including a failed file read or a failed cast, ends the run with the
			// exception's message as errMsg.
			e.printStackTrace();
			this.errMsg = e.getMessage();
			return false;
		}
		return true;
	}
	

		
	
	/**
	 * Extracts the names of all pathways that appear in the
	 * inEnrichments list. 
	 * 
	 * @param inEnrichments list of enrichment results for pathway, 
	 * each enrichment result contains enrichment details for one gene set.
	 *  
	 * @return an array of the union of the pathway categories over all
	 * enrichment results in the input list. 
	 */
	private String[] extractPathwayNames(AbstractList<EnrichmentResult> inEnrichments)
	{
		// Collects each result's category list into one array slot, then lets CollectionUtil merge
		// them; an empty result list yields an empty array.
		int size = inEnrichments.size();
		
		AbstractList[] allCatLists = new AbstractList[size];
		
		for (int i=0; i < size; i++)
		{
			EnrichmentResult nextRes = inEnrichments.get(i);
			allCatLists[i] = nextRes.getCategories();							
		}
		
		Collection catsUnion = CollectionUtil.getUnion(allCatLists);
		
		return CollectionUtil.buildStringArray(catsUnion);
	}
	
	
	private HashMap<String,String> getNames2MapIDs(PathwaysDB inId2Map)
	{
		// Reverses the database's ID-to-pathway map into a title-to-ID map. If two pathways share
		// a title, the one visited last keeps the entry.
		HashMap<String,String> res = new HashMap<String,String>();
		
		Map<String,Pathway> id2Map = inId2Map.get_id2map();
		
		Set<String> ids = id2Map.keySet();
		
		for (String id : ids)
		{
			String pName = id2Map.get(id).getTitle();
			
			res.put(pName,id);			
		}
		
		return res;
	}


	/* (non-Javadoc)
	 * @see expander.Operation#getName()
	 */
	public String getName() 
	{
		return "Pathway Enrich.";
	}

	
	public ArrayList<String> getInfo() 
	{
		// Any analysis type other than Constants.WIKI_ANAL_SOL is labelled KEGG here.
		String dbName = "KEGG";
		
		if (this.analType == Constants.WIKI_ANAL_SOL)
		{
			dbName = "WIKI";
		}
		
		String infoStr = "Pathway database: "+dbName;
		
		ArrayList<String> res = super.getInfo();
		
		// Inserted at index 0 so the database line comes before the base class's info lines.
		res.add(0,infoStr);
		
		return res;
	}
	
}
