/*
 * Tests gene sets for enrichment in chromosomal locations. extractInput reads the three
 * location-level switches, the multiple testing correction, the minimal overlap and two optional
 * flags. doYourThing first runs the inherited preparation, which supplies geneSets, bgSet and
 * threshPVal. It then builds a location annotation DB from the gene database and requires it to
 * share genes with the background. Optionally it strips genes of known gene clusters from the sets
 * and the background, and computes the enrichments. Finally it may prune prefix-redundant
 * categories and wraps the results, with the union of category names, in a LocationAnalSol.
 */
package expander.operations;

import edu.tau.compbio.io.MapFileReader;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.pathway.SimpleAnnotationDB;
import edu.tau.compbio.pathway.SimpleEnrichmentAnalysis;
import edu.tau.compbio.stat.MultipleTestingCorrection;
import edu.tau.compbio.util.CollectionUtil;

import expander.ds.LocationAnalSol;
import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class LocationAnalOp extends GeneSetsOp {

	/**
	 * Indices into locationTypes, one per location level passed to generateLocationDB.
	 */
	public static final int CHROMOSOME = 0;
	public static final int ARM = 1;
	public static final int BAND = 2;

	
	/**
	 * The name of the input parameter for choosing a multiple testing correction.
	 */
	public static final String MULT_TESTS_CORRECTION_INPUT = "MTC type";
	
	public static final String MIN_SET_LOC_OVELAP = 
		"Minimal required number of genes in location and set";
	
	public static final String LOC_TYPES_INPUT = "Types of location";
	
	public static final String IGNORE_GENE_CLUSTS_INPUT = "Ignore known gene clusters";

	public static final String FILTER_REDUNDANT_INPUT = "Filter redundant results";
	
	public static final String GENE_CLUSTS_FILE_NAME = "known_clusters.txt";

	
	/**
	 * Kept at 2 when the input has no minimal-overlap field.
	 */
	private int minOverlap = 2;
	
	private MultipleTestingCorrection mtc;
	
	/**
	 * Set only by extractInput; getInfo and doYourThing index it, so both need a successful
	 * extractInput first.
	 */
	private Boolean[] locationTypes;
	
	private boolean ignoreGeneClusts = false;

	private boolean filterRedundantRes = false;
	
	/**
	 * Filled by editInput from the organism's known-clusters file, and its keys are the genes to
	 * remove.
	 */
	private Hashtable<String, String> geneClustsMap = new Hashtable<String, String>();
	
	/**
	 * A constructor building this operation with a populated {@link MainData} object
	 * containing all of EXPANDER data.
	 * @param inStore the data
	 */
	public LocationAnalOp(MainData inStore)
	{
		super(inStore, true);
	}

	protected String getSolName()
	{
		SerialNumberGenerator sng = this.store.getSerialNumberGenerator(geneSets.getName()+"Location Enrich.");
		// The number is kept per gene-set collection name with no space before it, e.g. "Sets
		// Location Enrich.4" for a collection named "Sets" and next number 4.
		return this.geneSets.getName()+" "+"Location Enrich."+sng.getNextNumber();
	}
	
	@Override
	protected void defineInputConstraints()
	{
		super.defineInputConstraints();
		input.setIntegerParam(MIN_SET_LOC_OVELAP, 1, 1000, true);
		input.setGeneralParam(MULT_TESTS_CORRECTION_INPUT, true);
		input.setArrParam(LOC_TYPES_INPUT, 3, 3, true);
		input.setBooleanParam(IGNORE_GENE_CLUSTS_INPUT, false);
		input.setBooleanParam(FILTER_REDUNDANT_INPUT, false);
	}
	
	@Override
	protected boolean extractInput()
	{
		if (! super.extractInput())
			return false;
		try
		{
			// An array of another element type is reported as an input error instead of failing
			// later.
			locationTypes = (Boolean[]) input.getArrVal(LOC_TYPES_INPUT);
		}
		catch (ClassCastException cce)
		{
			errMsg = "Unexpected input in field " + 
												LOC_TYPES_INPUT + " - "+cce;
			return false;
		}
		try
		{
			mtc = (MultipleTestingCorrection) input.getVal(MULT_TESTS_CORRECTION_INPUT);
		}
		catch (ClassCastException cce)
		{
			errMsg = "Unexpected input in field " + 
												MULT_TESTS_CORRECTION_INPUT + " - "+cce;
			return false;
		}
		// Optional fields that are absent keep their field defaults.
		if (input.containsField(MIN_SET_LOC_OVELAP))
		{
			minOverlap = input.getIntVal(MIN_SET_LOC_OVELAP);
		}
		if (input.containsField(FILTER_REDUNDANT_INPUT))
			filterRedundantRes = input.getBoolVal(FILTER_REDUNDANT_INPUT);

		if (input.containsField(IGNORE_GENE_CLUSTS_INPUT))
			ignoreGeneClusts = input.getBoolVal(IGNORE_GENE_CLUSTS_INPUT);

		return true;
	}
	
	public ArrayList<String> getInfo()
	{
		ArrayList<String> res = super.getInfo();
		// mtc and locationTypes are set in extractInput, so this needs that call to have
		// succeeded.
		String correctionStr = mtc.toString();
		res.add("MTC type: " + correctionStr);
		
		String locTypesStr = "Types of location: ";
		if (locationTypes[CHROMOSOME])
			locTypesStr += "Chromosome,";
		if (locationTypes[ARM])
			locTypesStr += "Arm,";
		if (locationTypes[BAND])
			locTypesStr += "Band";
		// Drops a trailing comma; Chromosome and Arm only give "Types of location:
		// Chromosome,Arm", while all three end in "Band" and keep their commas.
		if (locTypesStr.endsWith(","))
			locTypesStr = locTypesStr.substring(0, locTypesStr.length() - 1);
		res.add(locTypesStr);
		
		res.add(MIN_SET_LOC_OVELAP + ": " + minOverlap);
		
		res.add(IGNORE_GENE_CLUSTS_INPUT + ": " + this.ignoreGeneClusts);

		res.add(FILTER_REDUNDANT_INPUT + ": " + this.filterRedundantRes);

		return res;
	}
	

	private String [] extractLocStrings(
			final AbstractList<EnrichmentResult> inEnrichments)
	{
		int size = inEnrichments.size();
		AbstractList[] allCatLists = new AbstractList [size];
		for (int i = 0; i < size; ++i)
		{
			EnrichmentResult nextRes = inEnrichments.get(i);
			allCatLists[i] = nextRes.getCategories();
		}
		//Combine categories from the different result objects (= sets):
		Collection catsUnion = CollectionUtil.getUnion(allCatLists);
		return CollectionUtil.buildStringArray(catsUnion);
	}
	
	/**
	 * Removes, for each result, the less significant of any two categories
	 * where one name is a prefix of the other.
	 */
	private boolean filterRedundantRes(final AbstractList<EnrichmentResult> resList)
	{
		for (EnrichmentResult enrchRes : resList)
		{
			AbstractList<String> cats = enrchRes.getCategories();
			ArrayList<String> catsToRemove = new ArrayList<String>();
			int catsLength = cats.size();
			// A single category has no pair to compare, and an empty list skips the loops anyway.
			if (catsLength == 1)
				continue;
			for (int i = 0; i < catsLength - 1; ++i)
			{
				String cat_i = cats.get(i);
				for (int j = i + 1; j < catsLength; ++j)
				{
					String cat_j = cats.get(j);
					if (cat_j.startsWith(cat_i)||cat_i.startsWith(cat_j))
					{
						double pval_i = enrchRes.getPValue(cat_i); 
						double pval_j = enrchRes.getPValue(cat_j); 
						// Of two prefix-related names the higher p-value loses, e.g. "chr1" at
						// 0.01 and "chr1p" at 0.03 removes "chr1p"; on equal p-values cat_i is
						// removed.
						if (pval_i < pval_j)
						{
							catsToRemove.add(cat_j);
						}
						else
						{
							catsToRemove.add(cat_i);
						}
					}
				}
			}
			//Now removing from enrichment list those redundant enrichments:
			for (String cat : catsToRemove)
				enrchRes.removeEnrichment(cat);
		}
		return true;
	}
	
	
	private boolean editInput(ArrayList<Collection<String>> inSets, Set<String> bgSet)
	{
		String orgName = store.getOrgInfo().getName();
		// The path is relative to the working directory: ./organisms/<organism
		// name>/known_clusters.txt.
		String orgDataLoc = "./organisms" +File.separator+ orgName + File.separator;

		String geneClustsFilePath = orgDataLoc + GENE_CLUSTS_FILE_NAME;
		File clustsFile = new File(geneClustsFilePath);
		if (! clustsFile.exists())
		{
			errMsg = geneClustsFilePath + " - file was not found in the specified path.";
			System.out.println(errMsg);
			return false;
		}
		MapFileReader reader = new MapFileReader();
		if (! reader.readMapFile(geneClustsFilePath, geneClustsMap, null))
		{
			errMsg = "Failed reading file " + geneClustsFilePath;
			return false;
		}
		Set<String> genesOfClusts = geneClustsMap.keySet();
		int numOfSets = inSets.size();
		for (int i = 0; i < numOfSets; ++i)
		{
			Collection<String> setGeneIds = inSets.get(i);
			Set overlap = CollectionUtil.getOverlap(genesOfClusts, setGeneIds);
			if(overlap.isEmpty())
				continue;
			// Genes of known clusters are removed from both the set and the background, so they
			// count neither as hits nor in the background.
			setGeneIds.removeAll(overlap);
			bgSet.removeAll(overlap);
		}
		return true;
	}
	
	
	@Override
	public boolean doYourThing()
	{
		if (! super.doYourThing())
			return false;
		try
		{
			store.getGeneDB();
			SimpleAnnotationDB annots = store.getGeneDB().generateLocationDB(
						locationTypes[CHROMOSOME], locationTypes[ARM], locationTypes[BAND]);
			Set<String> geneIDsInLocData = annots.getAllGenes();
			// Checked against bgSet before any known-cluster genes are removed.
			Set<String> overlap = CollectionUtil.getOverlap(geneIDsInLocData, bgSet);
			if (overlap.size() == 0)
			{
				errMsg = "No gene IDs recognized in location data.";
				return false;
			}
			SimpleEnrichmentAnalysis anal = new SimpleEnrichmentAnalysis();
			int numOfSets = geneSets.countSets();
			ArrayList<Collection<String>> listedSets = new ArrayList<Collection<String>>();
			for (int i = 0; i < numOfSets; ++i)
				listedSets.add(geneSets.getSet(i).getGeneIds());
			
			// editInput removes genes from this copy, so bgSet itself stays unchanged.
			HashSet<String> bgHashSet = new HashSet<String>();
			bgHashSet.addAll(bgSet);

			if(ignoreGeneClusts)
			{
				if (! editInput(listedSets, bgHashSet))
					return false;
			}
			// Only categories meeting threshPVal after the chosen correction and sharing at least
			// minOverlap genes with a set are expected back.
			AbstractList<EnrichmentResult> resList = 
				anal.computeEnrichments(listedSets, 
									bgHashSet,
									annots, 
									threshPVal,
									minOverlap,
									mtc);
			if (resList == null)
			{
				errMsg = getName() + " operation failed";
				return false;
			}
			if(this.filterRedundantRes)
				filterRedundantRes(resList);			
			// Category names are taken after pruning, so removed categories do not appear as
			// columns of the solution.
			String [] catNames = extractLocStrings(resList);
			ArrayList info = getInfo();
			sol = new LocationAnalSol(getSolName(), info, 
					input, catNames, resList, geneSets);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String getName() {
		
		return "Location Enrich.";
	}

}
