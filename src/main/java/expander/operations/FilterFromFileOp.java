package expander.operations;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.ProbeData;

import expander.ds.FilterSol;
import expander.ds.MainData;
import expander.util.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Filtering operation that reads the list of surviver of the genes from some ID file (e.g. file of probe IDs)
 *
 */
public class FilterFromFileOp extends FilterOp {
	/** request type of gene ID from the file */
	public static final int PROBE_ID = 0;
	public static final int GENE_ID = 1;
	public static final int GENE_SYMBOL = 2;
			
	/** Filter file name input field ID */
	public static final String FILTER_FILE_NAME = "Filter File Name";
	/**  "ID type" input field ID */
	public static final String ID_TYPE_INPUT = "ID type";
	
	/** the type of the gene ID used in the file. can be either probe ID, gene ID or gene Symbol*/
	private int idType = PROBE_ID;
	
	/** the file from which the list of probes should be read*/
	private File filterFile;
	/** the file name from which the survivers are read */
	private String fileName;
	
/**
 * Standard constructor - creates an empty operation instance for the given data
 * @param inData the context data
 */
	public FilterFromFileOp(MainData inData) {
		super(inData);
	}
	


	/**
	 * Specifies the input fields of this operation
	 * @see edu.tau.compbio.input.Input
	 */
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		input.setStringParam(FILTER_FILE_NAME, 1, 1000, true);
		// The allowed range 0..2 matches PROBE_ID, GENE_ID and GENE_SYMBOL.
		input.setIntegerParam(ID_TYPE_INPUT, 0, 2, false);
	}

	/**
	 * Extracts the input data and initializes the operation fields according to that data
	 */
	protected boolean extractInput() {
		if (!super.extractInput())
			return false;
				
		fileName = input.getStrVal(FILTER_FILE_NAME);	
		filterFile= new File(fileName);		
		if (!filterFile.exists()) {
			errMsg = fileName+" - file was not found in the specified path.";
			return false;
		}		
		
		if (input.containsField(ID_TYPE_INPUT))		    
			idType = input.getIntVal(ID_TYPE_INPUT);				
		
		return true;		
	}	
	
	
/**
 * Executes the specific filtering algorithm of that operation.
 * This method is overloaded in the specific filtering operations
 * @return true if the survivers were read successfully
 */
	public boolean doYourThing() {
		ArrayList<String> surviversList = new ArrayList<String>();		
		HashSet<String> tempSurvSet = new HashSet<String>();		
		try {
			// filterFile is null if extractInput was not run, so the file is resolved again from
			// fileName.
			if (filterFile==null) {
				filterFile= new File(fileName);
				if (!filterFile.exists()) {
					errMsg = fileName+" - file was not found in the specified path.";
					return false;
				}		
			}
							
			FileReader fis = new FileReader(filterFile);
			BufferedReader bfr = new BufferedReader(fis);
			
			String nextLine;
			// Blank lines are skipped, and only the first whitespace-separated token of each line
			// is used. Repeated IDs collapse in the set.
			while((nextLine=bfr.readLine())!=null) {
				if (nextLine.trim().equals(""))
					continue;								
				StringTokenizer strToken = new StringTokenizer(nextLine);
				String nextID = strToken.nextToken();
				tempSurvSet.add(nextID);				
			}		
			bfr.close();
			fis.close();			
			
			//convert the ID's to be probe ID's, if necessary
			if (idType!=PROBE_ID)
				tempSurvSet = convertToProbeIDs(tempSurvSet, idType);
			
			// Survivors follow the study's probe order, not the file order. IDs missing from the
			// study are dropped.
			surviversList = new ArrayList<String>();
			AbstractList<String> allStudyProbes = study.getProbeIds();
			for(String id: allStudyProbes) {
				if (!tempSurvSet.contains(id))
					continue;
				surviversList.add(id);
			}			
	
		}
		catch(Exception e) {
			e.printStackTrace();
			errMsg="Error reading file:   \n "+e;
			return false;			
		}
		
		int opType = Constants.PROBES_IMP_FILTER_SOL;		
		ArrayList<String> opInfo = new ArrayList<String>();		
		opInfo.add("Filter File Name:\t"+filterFile.getPath());
		opInfo.add("Survived filter:\t"+Integer.toString(surviversList.size()));

		

		sol = new FilterSol(opType, "Imported Filter", opInfo, input, surviversList);
		return true;
	}
	

	
	/**
	 * @param inIDs the set of gene symbols or IDs in inIDType format 
	 * @param inIDType the type of the gene IDs of the set (can be gene ID or gene Symbol)
	 * @return the method returns set of the probes which are corresponds to the given inIDs
	 */
	private HashSet<String> convertToProbeIDs(HashSet<String> inIDs, int inIDType) {
		// Probes without gene info are skipped. A gene matched by several probes contributes all
		// of them.
		HashSet<String> res = new HashSet<String>();
		int probes = study.sizeProbes();		
		for(int i=0; i<probes; i++) {
			ProbeData pData = study.getProbeData(i);
			GeneData gData = pData.getGeneInfo();
			if (gData==null)
				continue;
			
			// GENE_ID compares the gene ID and GENE_SYMBOL compares the symbol. Matching is exact
			// string equality.
			String idStr = gData.getID();		
			if (inIDType==GENE_SYMBOL)
				idStr=gData.getSymbol();
			if(!inIDs.contains(idStr))
				continue;
			res.add(pData.getID());
		}			
		return res;
	}
	
	
	/**
	 * Gets the name of the filter. Has to be descriptive and compact for the history file 
	 * @return the name of the filter
	 */
	public String getName() {
		return "Imported Filter";
	}

}
