package expander.operations;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.genedb.GeneDBEntry;

import expander.ds.FilteredGeneSetsContainer;
import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.PreprocGEData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * this is an abstract class. It's sub-classes are expected to
 * do functional annotation to a goup of gene sets.
 * It decides on the background gene set for the analysis.
 * user can decide to use as the back ground set the genes
 * that are present in the study the the gene sets were extracted
 * from (before or after filtering), all genes of the organism, or
 * any arbitrary list of gene IDs the user has. The list
 * of genes the user provides should be in a file with one coloum:
 * gene ID. Each row a gene ID.
 */

public abstract class GeneSetsOp extends ExpanderOp{

	/**
	 * input field names
	 */
	public static final String STUDY_NAME = "study name";
	public static final String BG_SET_SELECTION_INPUT = 
		"Background set selection";
	public static final String BG_SET_FILE_LOC_INPUT = 
		"Background set file";
	public static final String GENE_SETS_SOLUTION = 
		"Analyzed gene groups";
	public static final String THRESH_PVAL_INPUT = "Threshold p-value";
	public static final String INCLUDE_BACK_NODES_INPUT =
		"Include back nodes";

	/**
	 * values that the BG_SET_SELECTION_INPUT can take, signalizing
	 * the background set for the functional annot.
	 */
	public static final int BG_ALL_GENES = 3;
	public static final int BG_FROM_FILE = 0;
	public static final int BG_FROM_STUDY_RAW = 1;
	public static final int BG_FROM_STUDY_FILTERED = 2;

	/**
	 * the gene sets to annotate, the back ground set for the annot
	 * and the threshold for the p-value of gene enrichments.
	 */
	protected GeneSetsContainer geneSets;
	protected Set<String> bgSet;
	protected float threshPVal;

	/**
	 * the study used to define the gene sets.
	 */
	protected PreprocGEData study;

	protected boolean includeBackNodes = false;

	/**
	 * standard constructor.
	 */
	public GeneSetsOp(MainData inStore, boolean inUseSeperateThread){
		super(inStore, inUseSeperateThread);
	}

	/**
	 * given a list of gene IDs. Creates a 3 coloum table, gene ID,
	 * gene symbol and gene probes made off it. If symbol cannot be
	 * resolved, null is returned in its place. Without a study
	 * name, only the first two coloums are created.
	 * if no list of gene IDs is given, returns null.
	 */
	protected String[][] createGenesSpec(Object[] inGeneLists){
		if ( inGeneLists == null ){
			return null;
		}
		// There are three columns only when a study name is given, since probes are looked up in
		// that study.
		int numOfEntries = 3;
		if ( ! input.containsField(STUDY_NAME) ){
			numOfEntries = 2;
		}
		String[][] res = new String[inGeneLists.length][];
		for ( int i = 0; i < res.length; i++ ){
			res[i] = new String[numOfEntries];
			// The entry's string form is used as the gene ID. The symbol stays null when the ID is
			// not in the gene universe.
			res[i][0] = inGeneLists[i].toString();
			GeneData gene_i =
				store.getGeneUniv().get(res[i][0]);
			if ( gene_i != null ){
				res[i][1] = gene_i.getSymbol();
			}
			if ( numOfEntries != 2 ){
				String[] geneProbes_i = getGeneProbes(res[i][0]);
				int debug = 0;
				if ( (geneProbes_i == null) || 
					 (geneProbes_i.length == 0) ){
					debug = 1;
					continue;
				}
				// Probes are joined with " , ", so {"p1","p2"} becomes "p1 , p2".
				String allProbesStr = geneProbes_i[0];
				for ( int j = 1; j < geneProbes_i.length; j++ ){
					allProbesStr += (" , " + geneProbes_i[j]);
				}
				res[i][2] = allProbesStr;
			}
		}
		return res;
	}

	/**
	 * given a gene ID, returns the set of probes of the gene in
	 * the current study.
	 */
	private String[] getGeneProbes(String inGeneID){
		if ( ! input.containsField(STUDY_NAME) ){
			return null;
		} 
		String studyName = input.getStrVal(STUDY_NAME);
		PreprocGEData study = store.getStudy(studyName);
		int debug = 0;
		if ( inGeneID.equals("18715") ){
			 debug = 1;
		}
		ProbeList probes = 
			study.getStudyProbes().getGeneProbes(inGeneID);
		return probes.getIdStrings();
	}


	/**
	 * defines the input type constraints. See doc in super class.
	 */
	protected void defineInputConstraints(){
		// The study name is optional. Without it, the raw background is the union of the analyzed
		// sets and the gene table has only two columns.
		input.setStringParam(STUDY_NAME, 0, 1000, false);
		input.setFloatParam(THRESH_PVAL_INPUT, 0, 1, true);
		input.setIntegerParam(BG_SET_SELECTION_INPUT, 0, 3, true);
		input.setStringParam(BG_SET_FILE_LOC_INPUT, 0, 1000, false);
		input.setGeneralParam(GENE_SETS_SOLUTION, true);
		//to include back nodes dialog
        input.setBooleanParam(INCLUDE_BACK_NODES_INPUT, false);
	}

	/**
	 * retrieves the solution storage of the gene sets solution. 
	 * never null.
	 */
	protected boolean extractInput(){
		if ( ! input.isInputReady() ){
			return false;
		}
		// A value of the wrong type is treated the same as a missing one.
		try{
			geneSets = (GeneSetsContainer)
					input.getVal(GENE_SETS_SOLUTION);
		}
		catch(ClassCastException cce){
			geneSets = null;
		}
		if ( geneSets == null ){
			errMsg = "Could not find Gene Sets in storage";
			return false;
		}
		// A solution with no sets is rejected before any background is built.
		if (geneSets.countSets() == 0) {
			errMsg = "Solution \"" + geneSets.getName() +
					"\" contains no gene sets";
			return false;
		}
		String studyID = input.getStrVal(STUDY_NAME);
		if ( studyID != null ){
			study = store.getStudy(studyID);
		}
		// The back-nodes flag is optional and stays false when absent.
		if(input.containsField(INCLUDE_BACK_NODES_INPUT)){
		  includeBackNodes =
		    input.getBoolVal(INCLUDE_BACK_NODES_INPUT).booleanValue();
		}
		threshPVal = input.getFloatVal(THRESH_PVAL_INPUT)
				.floatValue();
		int bgSetSelection = 
			input.getIntVal(BG_SET_SELECTION_INPUT);
		String bgSetFileLoc = null;
		// "All genes" is rewritten as reading from a fixed file in the organism directory. The
		// user-given file field is then ignored, but getInfo still reads the original selection.
		if (bgSetSelection == BG_ALL_GENES) //all organism genes are
		{									//read from the organism's gene file
			bgSetSelection = BG_FROM_FILE;
			String orgName = store.getOrgInfo().getName(); 
			bgSetFileLoc = "./organisms/" + orgName + "/allGenes.txt";
		}
		if ( bgSetSelection == BG_FROM_FILE ){
			if (bgSetFileLoc == null) {
				// A file selection without a file field fails.
				if ( ! input.containsField(BG_SET_FILE_LOC_INPUT) ){
					return false;
				}
				bgSetFileLoc = input.getStrVal(BG_SET_FILE_LOC_INPUT);
			} 
			bgSet = input.getIntVal(BG_SET_SELECTION_INPUT) == BG_ALL_GENES ? store.readAllGeneIDs() : readBgSetFromFile(bgSetFileLoc);
			if ( bgSet == null ){
				errMsg = "Failed reading background set from file " +
					bgSetFileLoc;
				return false;
			}
		} else { //any selection other than from file.
			bgSet = new HashSet<String>();
			// Without a study, the raw background is the union of the genes in all analyzed sets.
			if ( bgSetSelection == BG_FROM_STUDY_RAW ){
				if ( studyID == null ){
					int numOfSets = geneSets.countSets();
					for ( int i = 0; i < numOfSets; i++ ){
						GeneSet set_i = 
							geneSets.getSet(i);
						AbstractList<String> set_iGenes = 
							set_i.getGeneIds();
						int size = set_i.size();
						for ( int j = 0; j < size; j++ ){
							bgSet.add(set_iGenes.get(j));
						}
					}
				} else {
					bgSet.addAll(study.getNonFilteredGeneIds());
				}
			} else { //first, check if information is inconsistent
				// The filtered background needs both a study name and a study found under that
				// name.
				if ( studyID == null ){
					errMsg = "Invalid input value in field " +
						BG_SET_SELECTION_INPUT;
					return false;
				} else {
					if ( study == null ){
						errMsg = "Invalid input value " +
							"in field " + STUDY_NAME;
						return false;
					} else {
						bgSet.addAll(study.getGeneIds());
					}
				}
			}
		}
		// An empty background is rejected whatever its source, including a file with no IDs.
		if ( bgSet.size() == 0 ){
			errMsg = "Background set is empty.";
			return false;
		}
		return true;
	}

	/**
	 * see doc in super class
	 */
	public 
	ArrayList<String> getInfo(){
		ArrayList<String> res = new ArrayList<String>();
		res.add("Analyzed gene groups: " + geneSets.getName());
		if ( geneSets instanceof FilteredGeneSetsContainer){
			res.add("Selected Gene Groups: " +
					Arrays.toString(((FilteredGeneSetsContainer)geneSets).
					getSetNames()));
		}
		if ( geneSets instanceof NetworkClustSol ){
			res.add("Include back nodes: " + includeBackNodes);
		}
		// The selection is read from the input field, not from the rewritten local value, so
		// BG_ALL_GENES is reported as "all genes". The default text covers BG_FROM_STUDY_RAW.
		int bsSetSel = input.getIntVal(BG_SET_SELECTION_INPUT);
		String bgSetStr = "raw data";
		if ( bsSetSel == BG_FROM_FILE ){
			bgSetStr = "from file: " + 
				input.getStrVal(BG_SET_FILE_LOC_INPUT);
		}
		if(bsSetSel == BG_ALL_GENES) {
				bgSetStr = "all genes";
		}else if ( bsSetSel == BG_FROM_STUDY_FILTERED ){
			bgSetStr = "filtered data";
		}
		res.add("Background set selection: " + bgSetStr);
		res.add("Threshold p-value: " +
				input.getFloatVal(THRESH_PVAL_INPUT).
				toString());
		return res;
	}
	
	/**
	 * Reads a file with one coloum: gene ID. Each line
	 * is a property of the one coloum. Returns a list with
	 * all gene entries in the file.
	 * returns null in case of failure.
	 */
	private HashSet<String> readBgSetFromFile(String inFileName){
		HashSet<String> bgSetList = new HashSet<String>();
		try{
			FileReader read = new FileReader(inFileName);
			BufferedReader bfr = new BufferedReader(read);
			String line;
			while ( (line = bfr.readLine()) != null ){
				// Reading stops at the first empty line, and later lines are ignored. Lines
				// holding only whitespace are skipped, and only the first token of each line is
				// used.
				if ( line.equals("") ){
					break;
				}
				StringTokenizer strTok = new StringTokenizer(line);
				if ( ! strTok.hasMoreTokens() ){
					continue;
				}
				String geneID = strTok.nextToken();
				if ( bgSetList.contains(geneID) ){
					continue;
				}
				bgSetList.add(geneID);
			}
		} catch ( Exception e ){
			e.printStackTrace();
			return null;
		}
		return bgSetList;
	}
	
	/**
	 * accessible to extending classes
	 */
	public float getThreshPVal(){
		return threshPVal;
	}
	
    public static GeneSetsContainer addBackNodesToSets(NetworkClustSol inSets,
                                                       GeneDB inGeneDB,
                                                       Set<String> inBgSet){
      // A new container is returned. Sets without back nodes are added as they are, and the others
      // are copied with their back nodes appended.
      SimpleGeneSetsContainer res = new SimpleGeneSetsContainer(inSets.getName());
      int numOfSets = inSets.countSets();
      for ( int i = 0; i < numOfSets; i++ ){
        GeneSet set_i = inSets.getSet(i);
        List<String> backNodes = inSets.getBackNodes(set_i.getName());
        if((backNodes != null) && (!backNodes.isEmpty())){
          SimpleGeneSet simpleSet_i = new SimpleGeneSet(set_i.getName());
          AbstractList<String> ids = set_i.getGeneIds();
          for(String id : ids){
            simpleSet_i.addGene(id,set_i.getGeneSymbol(id));
          }
          for(String id : backNodes){
            String symbol_i = null;
            GeneDBEntry entry = inGeneDB.getEntry(id);
            if(entry != null){
              // A back node's symbol comes from the GeneDB entry name and stays null when the ID
              // is unknown.
              symbol_i = entry.getName();
            }
            simpleSet_i.addGene(id,symbol_i);
            // The given background set is changed in place so that back nodes count as background.
            // A null set is left alone.
            if(inBgSet != null && !inBgSet.contains(id)){
                inBgSet.add(id);
            }
          }
          res.addSet(simpleSet_i);
        }else{
          res.addSet(set_i);
        }
      }
      return res;
     }

     public boolean doYourThing(){
       // Back nodes are added only for network clustering solutions and only when the flag is set.
       // Subclasses call this before handing geneSets and bgSet to their algorithm.
       if(includeBackNodes && (geneSets instanceof NetworkClustSol)){
         geneSets = addBackNodesToSets((NetworkClustSol)geneSets,
                                               store.getGeneDB(),bgSet);
       }
       return true;
     }


}
