/*
 * Tests each gene set for enrichment against the categories of a user-chosen annotation file.
 * extractInput reads the file path (the file must exist), the minimum overlap and a
 * MultipleTestingCorrection object. After the parent's own step, doYourThing loads the file as GMT
 * or as an annotation table and checks that the background shares genes with it. It then passes
 * all sets together to SimpleEnrichmentAnalysis with the inherited p-value threshold. The results
 * and their category names go into an EnrichmentSol named with a serial number per gene-set name.
 */
package expander.operations;

import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.pathway.SimpleAnnotationDB;
import edu.tau.compbio.pathway.SimpleEnrichmentAnalysis;
import edu.tau.compbio.stat.MultipleTestingCorrection;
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
import java.util.HashSet;
import java.util.Set;

/**
 * For each gene set - the operation performs an enrichment analysis against the categories
 * of the given annotation file.
 *
 */


public class EnrichmentAnalOp extends GeneSetsOp
{
	
	
	public static final String CATEGORIES_FILE_PATH_INPUT="Categories file path";
	
	public static final String MULT_TESTS_CORRECTION_INPUT="MTC type";

	public static final String MIN_SET_CAT_OVELAP="Minimal required number of genes in category and set";
	
	/**
	 * path to the annotation file.
	 */
	private String catFilePath;
	
	
	/**
	 * minimum number of overlaps between category and set to consider an enrichment
	 */
	private int minOverlap=2;
	
	
	/**
	 * Set only in extractInput; getInfo calls its toString, so input must be extracted before
	 * getInfo runs.
	 */
	private MultipleTestingCorrection mtc;
	
	public EnrichmentAnalOp(MainData inStore)
	{
		// The true argument asks for the run on a separate thread.
		super(inStore,true);
	}

	/**
	 * A method that does the actual operation. returns true if succseed,and false otherwise.
	 * 
	 */
	public boolean doYourThing()
	{
		if (!super.doYourThing())
			return false;
		
		//do the calculation - for each gene set do:
		try
		{
			GeneDB db = store.getGeneDB();
			SimpleAnnotationDB annots;
			// Only a lowercase ".gmt" suffix selects the GMT loader; any other file goes to
			// loadAnnotationDB with column arguments 1 and 2.
			if (catFilePath.endsWith(".gmt"))
			{
				annots = SimpleAnnotationDB.loadGMTFile(catFilePath, "Categories", db);
			}
			else
			{
				annots= SimpleAnnotationDB.loadAnnotationDB(catFilePath, "Categories",1,2, null);
			}

			Set<String> geneIDsInAnnotsFile = annots.getAllGenes();
			
			//if none of the genes in bgSet was found in the annotation file - return false
			Set<String> overlap= CollectionUtil.getOverlap(geneIDsInAnnotsFile, bgSet);
			
			// Stops before any test when no background gene appears in the annotation file.
			if (overlap.size()==0)
			{
				errMsg="No gene IDs recognized in annotation file.";
				return false;
			}
			
			
			
			SimpleEnrichmentAnalysis anal = new SimpleEnrichmentAnalysis();
					
			int numOfSets=geneSets.countSets();
			
			ArrayList<Collection<String>> listedSets = new ArrayList<Collection<String>>();
			
			for (int i = 0; i < numOfSets; i++)
			{
				listedSets.add(geneSets.getSet(i).getGeneIds());
			}
			
			// The background is copied into a HashSet because computeEnrichments takes a Set.
			HashSet<String> bgHashSet= new HashSet<String>();
			
			bgHashSet.addAll(bgSet);
			
			
			// Each category needs at least minOverlap shared genes with a set; threshPVal and mtc
			// come from the input.
			AbstractList<EnrichmentResult> resList = anal.computeEnrichments(listedSets, (Set<String>)bgHashSet, annots, this.threshPVal, minOverlap, mtc);
			
			if (resList==null)
			{
				errMsg=getName()+" operation failed";
				return false;
			}
			
			
			String[] catNames = extractCatNames(resList);
			
			ArrayList info = getInfo();
			
			sol= new EnrichmentSol(getSolName(), info, input, Constants.GENERAL_ENRICHMENT_SOL, catNames , resList, geneSets);
			
			return true;
		}
		
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			errMsg="Exception occured when reading file "+catFilePath;
			return false;
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
	}

	
	/**
	 * Extracts a list of unique cat names from enrichment results
	 * 
	 * @param inEnrichments
	 * @return
	 */
	private String[] extractCatNames(AbstractList<EnrichmentResult> inEnrichments)
	{
		// Collects every result's category list and merges them with CollectionUtil.getUnion into
		// the name array given to the solution.
		int size=inEnrichments.size();
		
		AbstractList [] allCatLists= new AbstractList[size];
		
		for (int i = 0; i < size; i++)
		{
			EnrichmentResult nextRes =inEnrichments.get(i);
			
			allCatLists[i]=nextRes.getCategories();
		}
		
		Collection catsUnion = CollectionUtil.getUnion(allCatLists);
		
		return CollectionUtil.buildStringArray(catsUnion);
	}
	
	protected String getSolName()
	{
		// The serial counter is keyed by set name plus "Custom Enrich.", so each set name numbers
		// its runs on its own, e.g. "Clusters Custom Enrich.3".
		SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "Custom Enrich.");
		return geneSets.getName()+" "+"Custom Enrich."+sng.getNextNumber();
	}
	
	protected void defineInputConstraints()
	{
		super.defineInputConstraints();
		
		// Both the path (1 to 1000 characters) and the overlap (1 to 1000) are required fields.
		input.setStringParam(CATEGORIES_FILE_PATH_INPUT, 1, 1000, true);
		input.setIntegerParam(MIN_SET_CAT_OVELAP, 1, 1000, true);
		
		input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT, true);
		
	}
	
	public ArrayList getInfo()
	{
		ArrayList res=super.getInfo();
		
		String correctionStr=mtc.toString();
		
		res.add("MTC type: "+correctionStr);
		
        res.add(CATEGORIES_FILE_PATH_INPUT +": "+input.getStrVal(CATEGORIES_FILE_PATH_INPUT));

        res.add(MIN_SET_CAT_OVELAP+ "\t"+Integer.toString(minOverlap));
        
		return res;
	}
	

	/**
	 * A missing file fails with a message; an MTC value of the wrong type also returns false.
	 */
	protected boolean extractInput()
	{
		if (!super.extractInput())
			return false;
		
		catFilePath=input.getStrVal(CATEGORIES_FILE_PATH_INPUT);
		
		File catFile = new File(catFilePath);
		if (!catFile.exists())
		{
			errMsg=catFilePath+" - file was not found in the specified path.";
			return false;
		}
		
		if (input.containsField(MIN_SET_CAT_OVELAP))
			minOverlap=input.getIntVal(MIN_SET_CAT_OVELAP);
		
		Object obj = input.getVal(MULT_TESTS_CORRECTION_INPUT);
		
		if (!(obj instanceof MultipleTestingCorrection) )
		{
			return false;
		}
		
		mtc = (MultipleTestingCorrection)obj;
		
		return true;
	}
	
	public String getName() {
		return "Custom Enrich.";
	}
		
}
