/*
 * Runs the DegasFinder module search on the interaction network held in the store, comparing the
 * study's case conditions with its control conditions. extractInput starts from the field defaults
 * and overrides each optional input that is present. Case and control labels are required, and L
 * defaults to 10% of the cases, rounded up. doYourThing tags the conditions as "Case" and
 * "Control" series through a StudyWrapper and runs the finder. It then names the non-empty modules
 * in order and maps each gene to its module. generateSolution turns that map into a
 * NetworkClustSol named with a per-study serial number.
 */
package expander.operations;

import edu.tau.compbio.expression.algo.CorrelationType;
import edu.tau.compbio.expression.algo.SimpleCorrelationAnalysis;
import edu.tau.compbio.interaction.AnnotatedInteractorSet;
import edu.tau.compbio.interaction.AnnotatedInteractorSetList;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.finders.degas.DegasFinder;

import expander.ds.MainData;
import expander.ds.NetworkClustSol;
import expander.ds.StudyWrapper;
import expander.util.SerialNumberGenerator;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Operation that runs the Degas algorithm on the loaded network.
 */
public class DegasOp extends ClustOp {
	
	/**
	 * Keys under which the parameters are registered in defineInputConstraints and read back in
	 * extractInput.
	 */
	public static final String DYSREG_SIG_THRESH = "Dysregulation sinificanse threshold";
	public static final String MIN_TESTED_K = "Minimum tested k";
	public static final String MAX_TESTED_K = "Maximum tested k";
	public static final String CASES = "Case";
	public static final String CONTROLS = "Control";
	public static final String L_PARAM = "Number of allowed sample outliers";
	public static final String TESTED_K_STEP = "Tested k step";
	public static final String DYSREG_RATIO = "Dysregulation ratio";
	public static final String DISREG_DIRECTION = "Dysregulation direction";
	public static final String OPT_ALG = "Optimization algorithm";
	public static final String MAX_MODULES = "Maximum number of modules";

	/**
	 * These defaults hold when the matching optional field is absent. startingPts,
	 * randItersForKSel and pValThresh have no input field, so they always keep these values.
	 */
	private float dysregSigThresh = (float)0.05;
	private float dysregRatio = (float)1.3;
	private DegasFinder.DysregulationDirection direction = DegasFinder.DysregulationDirection.EITHER;
	private DegasFinder.DegasAlgorithm optAlg = DegasFinder.DegasAlgorithm.CUSP;
	private int startingPts= 20;
	private int minTestedK = 10;
	private int maxTestedK = 50;
	private int testedKStep = 10;
	private int randItersForKSel = 10;
	private int l_Param = 1;
	private int maxNumOfModules = 2;
	private float pValThresh = (float)0.05;
	private String[] caseLabels;
	private String[] controlLabels;
	private InteractionMap network;
	
	public DegasOp(MainData inData) {
		super(inData);
	}

	protected void defineInputConstraints() {
		super.defineInputConstraints();
		
		// CASES and CONTROLS are the only required fields, each an array of 1 to 10000 entries.
		input.setArrParam(CASES, 1, 10000, true);
		input.setArrParam(CONTROLS, 1, 10000, true);
		input.setFloatParam(DYSREG_SIG_THRESH, 0.0f, 1.0f, false);
		input.setFloatParam(DYSREG_RATIO, 0.0f, 1000.0f, false);
		input.setIntegerParam(L_PARAM, 0, 1000, false);
		input.setIntegerParam(MIN_TESTED_K, 0, 10000, false);
		input.setIntegerParam(MAX_TESTED_K, 0, 10000, false);
		input.setIntegerParam(MAX_MODULES, 1, 10000, false);
		input.setIntegerParam(TESTED_K_STEP, 0, 1000, false);
		input.setGeneralParam(DISREG_DIRECTION, false);
		input.setGeneralParam(OPT_ALG, false);
	}
	
	protected boolean extractInput() {
		if (!super.extractInput())
			return false;
		
		if (input.containsField(DYSREG_SIG_THRESH))
			this.dysregSigThresh = input.getFloatVal(DYSREG_SIG_THRESH);
		
		if (input.containsField(DYSREG_RATIO))
			this.dysregRatio = input.getFloatVal(DYSREG_RATIO);
		
		if (input.containsField(MIN_TESTED_K))
			this.minTestedK  = input.getIntVal(MIN_TESTED_K);
		
		if (input.containsField(MAX_TESTED_K))
			this.maxTestedK  = input.getIntVal(MAX_TESTED_K);
		
		if (input.containsField(TESTED_K_STEP))
			this.testedKStep  = input.getIntVal(TESTED_K_STEP);

		// These casts assume String[] values. Unlike the direction and algorithm fields, they are
		// not type-checked first.
		this.caseLabels = (String[]) input.getArrVal(CASES);
		this.controlLabels = (String[]) input.getArrVal(CONTROLS);
		
		if (input.containsField(L_PARAM))
			this.l_Param  = input.getIntVal(L_PARAM);
		else
			this.l_Param = (int)(Math.ceil(this.caseLabels.length * 0.1));
		
		// Only an explicitly given L can fail this check.
		if (this.l_Param > this.caseLabels.length) {
			errMsg = "Number of allowed case outliers (L) cannot exceed number of case conditions"; 
			return false;
		}
		
		if (input.containsField(MAX_MODULES))
			this.maxNumOfModules  = input.getIntVal(MAX_MODULES);
		
		if (input.containsField(DISREG_DIRECTION)) {
			Object val = input.getVal(DISREG_DIRECTION);
			// Checking the type first turns a wrong value into an error message instead of a
			// ClassCastException at the cast.
			if (!(val instanceof DegasFinder.DysregulationDirection)) {
				errMsg = "Invalid input value in field "+DISREG_DIRECTION;
				return false;
			}
			this.direction =  (DegasFinder.DysregulationDirection)input.getVal(DISREG_DIRECTION);
		}
		
		if (input.containsField(OPT_ALG)) {
			Object val = input.getVal(OPT_ALG);
			if (!(val instanceof DegasFinder.DegasAlgorithm)) {
				errMsg = "Invalid input value in field "+OPT_ALG;
				return false;
			}
			this.optAlg = (DegasFinder.DegasAlgorithm)input.getVal(OPT_ALG);
		}
		
		return true;
	}

	/**
	 * @return the name of the current solution that may conduct the name of the current data, the number of Degas ran for this data and
	 * the serial number of the solution within all Degas of this data
	 */
	@Override
	protected String getSolName() {
		//get the degas group name in the store
		SerialNumberGenerator sng = store.getSerialNumberGenerator(study.getUniqueID() + "Degas");
		// Each call takes the next number from the generator keyed by the study's unique id plus
		// "Degas". Successive runs on the same study therefore get distinct names that share the
		// study index.
		return "Degas " + study.getInd() + "." + sng.getNextNumber(); 
	}

	
	public boolean doYourThing() {
		//get the interaction network
		this.network = store.getInteractionsMap();
		
		//check whether such a network exists
		if (this.network==null) {
			errMsg = "No network has been loaded";
			return false;
		}
		
		//reindex the fetched netowrk
		this.network.reindexInteractors();
		
		//wrap the study with the StudyWrapper class
		StudyWrapper wStudy = new StudyWrapper(study);

		//create two tested subsets: the case and the control
		for (int i=0; i<caseLabels.length; i++)
			wStudy.setConditionSeries(caseLabels[i],"Case");
		for (int i=0; i<controlLabels.length; i++)
			wStudy.setConditionSeries(controlLabels[i],"Control");
		
		//create new instance of Degas
		DegasFinder degas = new DegasFinder("Degas", this.minTestedK, this.maxTestedK, this.testedKStep, this.l_Param, 
				this.randItersForKSel, this.dysregSigThresh, this.dysregRatio, this.optAlg, this.startingPts, this.direction, 
				"Default series", "Control", "Case", this.maxNumOfModules, 1, this.pValThresh, true, false, false, 
				null, null, DegasFinder.RandomizationAlgorithm.PERMUTE);
		// The finder is given the current directory as its working directory.
		degas.setWorkingDirPath("./");
		//set correlation analysis
		SimpleCorrelationAnalysis sca = new SimpleCorrelationAnalysis(study, CorrelationType.PEARSON_CORRELATION);
		//call the module-finding method
		degas.findModules(this.network, sca, wStudy);
		//get the results (modules)
        AnnotatedInteractorSetList<AnnotatedInteractorSet> sets = degas.getModules();

        //prepare the info of the algoritbm input
        ArrayList<String> algoInput = getInfo();
        
        //create a module map that maps genes to modules
        Hashtable<String, String> genesToModules = new Hashtable<String,String>();
        int numOfSets = sets.size();
        ArrayList<String> moduleNames = new ArrayList<String>();
        int realSets = 0;
        //go over all modules (all relevant subsets of the interactor list)
        for (int i=0; i<numOfSets; i++) {
        	AnnotatedInteractorSet set_i = sets.getSubset(i);
        	// Empty modules are skipped without using up a number, so names stay contiguous. For
        	// example, if subsets 0 and 2 are non-empty and subset 1 is empty, they become "Module
        	// 1" and "Module 2".
        	if (set_i.size()==0) //ignore empty module
        		continue;
        	realSets++;
        	String name_i = "Module "+realSets;
        	moduleNames.add(name_i);
        	AbstractList<String> geneIDs = set_i.getGeneIds();
        	Iterator iter = geneIDs.iterator();
        	//go over all genes in the module
        	while (iter.hasNext()) 
        		//map them to the current module name
        		genesToModules.put((iter.next()).toString(), name_i);
        }
        
        //generate solution
		if (!generateSolution("Degas", algoInput, genesToModules, moduleNames)) {
			errMsg = "Failed generating solution";
			return false;
		}
        return true;
	}
	

	protected boolean generateSolution(String inAlgoName, ArrayList inAlgoInput, 	Hashtable<String,String> inGeneToModuleMap,
										AbstractList<String> namesByOrder) {
		// sol is created before the superclass call, and the casts after that call assume sol is
		// still this NetworkClustSol.
		sol = new NetworkClustSol(this.getSolName(), inAlgoName, inAlgoInput, this.input);
		// The superclass result is returned, but the back-map and gene database are set on sol
		// whether it succeeded or not.
		boolean res = super.generateSolution(inAlgoName, inAlgoInput, inGeneToModuleMap, namesByOrder);
		((NetworkClustSol)sol).fillBackNodesModuleMap(inGeneToModuleMap);
		((NetworkClustSol)sol).setGeneDB(store.getGeneDB());
		return res;
	}

	
	public ArrayList<String> getInfo() {
		return super.getInfo();
	}
	

	/**
	 * The probe-to-cluster form always refuses; only the gene-to-module form suits network
	 * modules.
	 */
	protected boolean generateSolution(String inAlgoName, ArrayList inAlgoInput, int[] inProbeToClustMap) {
		System.out.println("Wrong method call - DegasOp cannot use this method for generating a solution.");
		return false;
	}

	
	public String getName() {
		return "Degas";
	}

}
