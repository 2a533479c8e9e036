/*
 * Runs Expander analyses from the command line without the GUI. main reads a numeric mode from the
 * first argument, parses the positional arguments that mode needs and passes them to one static
 * run method. Each run method builds its own Engine from ./organisms.txt, loads data and runs one
 * kind of step: probe merging and filtering, CLICK clustering over column windows, MATISSE or
 * DEGAS module finding, or TANGO enrichment. It then writes the result. When an engine step fails,
 * the method prints the engine's error message and returns.
 */
package expander;

import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.interaction.finders.degas.DegasFinder.DegasAlgorithm;
import edu.tau.compbio.interaction.finders.degas.DegasFinder.DysregulationDirection;
import edu.tau.compbio.io.EnrichmentListWriter;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.MessageConfirmator;
import edu.tau.compbio.util.OutputUtilities.CompressionType;
import edu.tau.compbio.util.StringOps;

import expander.ds.EnrichmentSol;
import expander.operations.ProbeMergeByGenesOp.MergeType;
import expander.util.SimpleAlgoListener;

import java.io.File;
import java.util.List;

public class ExpanderBatchMode {
	
	/**
	 * Message handler that answers yes to every confirmation and drops every delivered message, so
	 * engine prompts routed through it go ahead with no user input.
	 */
	public static class PositiveConfirmator implements MessageConfirmator{
	
		@Override
		public boolean confirm(String inMsg) {
			return true;
		}
	
		@Override
		public void deliverMsg(String inMsg, int inType) {			
		}		
	}
		
	public static void main(String[] args){
    	// A non-numeric mode makes parseInt throw before any work starts. Modes 0 to 2 read
    	// args[1] to args[5] directly, while modes 3 to 5 check the argument count first and print
    	// their usage list instead of running.
    	int mode = Integer.parseInt(args[0]);
    	
    	switch(mode){
    	case 0:{
    		String dataDir = args[1];
    		String dataFileName = args[2];
    		String filterFilePath = args[3];
    		String convFilePath = args[4];
    		String resFileName = args[5];
    		runLoadMergeFilterSave(dataDir,dataFileName,filterFilePath,convFilePath,resFileName);
    		break;
    	}
    	case 1:{
    		String dataDir = args[1];
    		String dataFilePrefix = args[2];
    		String filterFilePath = args[3];
    		String convFilePath = args[4];
    		String resFileSuffix = args[5];
    		runLoadMergeFilterSave_oneDir(dataDir,dataFilePrefix,filterFilePath,convFilePath,resFileSuffix);
    		break;
    	}
    	case 2:{
    		String dataFilePath = args[1];
    		// Window length and step are counted in conditions (columns). For example, winLen 10
    		// and winShift 5 cluster columns 1-10, then 6-15, and so on.
    		int winLen = Integer.parseInt(args[2]);
    		int winShift = Integer.parseInt(args[3]);
    		String resDirPath = args[4];
    		String resFilePrefix = args[5];
    		runClickOnSlidingWindow(dataFilePath,winLen,winShift,resDirPath,resFilePrefix);
    		break;
    	}
    	case 3:{
    		//matisse
    		if(args.length<8){
    			System.out.println("Matisse batch mode requires the following parameters:");
    			System.out.println("Gene expression data file path");
    			System.out.println("Network file path");
    			System.out.println("Organism name (as it appears in the file organisms.txt");
    			System.out.println("Beta value (between 0 and 1 default recommanded is 0.95");
    			System.out.println("Minimal module size");
    			System.out.println("Maximal module size");
    			System.out.println("Path of results file (including file name)");    			
    			return;
    		}
    		String dataFilePath = args[1];
    		String netFilePath = args[2];
    		String orgName = args[3];
    		float beta = Float.parseFloat(args[4]);
    		int minModuleSize = Integer.parseInt(args[5]);
    		int maxModuleSize = Integer.parseInt(args[6]);
    		String resFilePath = args[7];
    		// runMatisse takes the maximum size before the minimum, so the two parsed sizes are
    		// passed in the opposite order from the command line.
    		runMatisse(dataFilePath,netFilePath,orgName,beta,maxModuleSize,minModuleSize,resFilePath);
    		break;
    	}
    	case 4:{
    		//degas
    		if(args.length<16){
    			System.out.println("Degas batch mode requires the following parameters:");
    			System.out.println("Gene expression data file path");
    			System.out.println("Network file path");
    			System.out.println("Organism name (as it appears in the file organisms.txt");
    			System.out.println("Names of all case conditions separated by ;");
    			System.out.println("Names of all control conditions separated by ;");
    			System.out.println("Optimization algorithm (0 for CONNECTING_GREEDY, 1 for CUSP, 2 for CUSP_STAR, 3 for EXTENDING_GREEDY, 4 for EXTENDING_GREEDY_TWICE or 5 for VANILLA_GREEDY (recommanded default=1)");
    			System.out.println("Dysregulation direction (-1 for DOWN, 1 for UP, 0 for BOTH - recommanded default=0");
    			System.out.println("Dysregulation significanse threshod (between 0 and 1, recommanded default=0.05)");
    			System.out.println("Dysregulation ratio(recommanded default=1.3)");
    			System.out.println("Max modules (recommanded default =1)");
    			System.out.println("Min tested K (recommanded default =10)");
    			System.out.println("Max tested K (recommanded default =50)");
    			System.out.println("Tested K step (recommanded default =10)");
    			System.out.println("l parameter (recommanded default =1)");
    			System.out.println("Path of results file (including file name)");
    			return;
    		}
    		String dataFilePath = args[1];
    		String netFilePath = args[2];
    		String orgName = args[3];
    		// Condition lists are split on ';', so "a;b;c" gives three case conditions.
    		String cases[] = StringOps.split(args[4],";");
    		String controls[] = StringOps.split(args[5], ";");
    		int optAlgInd = Integer.parseInt(args[6]);
    		int direction = Integer.parseInt(args[7]);
    		float dysregSigThresh = Float.parseFloat(args[8]);
    		float dysregRatio = Float.parseFloat(args[9]);
    		int maxModules = Integer.parseInt(args[10]);
    		int minTestedK = Integer.parseInt(args[11]);
    		int maxTestedK = Integer.parseInt(args[12]);
    		int testedKStep = Integer.parseInt(args[13]);
    		int l_Param = Integer.parseInt(args[14]);
    		String resFilePath = args[15];    		
    		runDegas(dataFilePath,netFilePath,orgName,cases,controls,optAlgInd,direction,dysregSigThresh,dysregRatio,
    				 maxModules,minTestedK,maxTestedK,testedKStep,l_Param,resFilePath);
    		break;
    	}
    	case 5:{
    		//TANGO
    		if(args.length<8){
    			System.out.println("Tango batch mode requires the following parameters:");
    			System.out.println("Organism name (as it appears in the file organisms.txt)");
    			System.out.println("Clustering file path");
    			System.out.println("Beackground file path");
    			System.out.println("number of iterations");
    			System.out.println("Maximal class size (level of generality in the tree) - 3000 is the default in the GUI");
    			System.out.println("Threshold p-value");
    			System.out.println("Result file full path");
    			return;
    		}
    		String orgName = args[1];
    		String clustFilePath = args[2];
    		String bgFilePath = args[3];
    		int iterations = Integer.parseInt(args[4]);
    		int maxClassSize = Integer.parseInt(args[5]);
    		float threshPVal = Float.parseFloat(args[6]);
    		String resFilePath = args[7];
    		    		    		    		
    		List<EnrichmentResult> enrichments = runTANGO(orgName,clustFilePath,bgFilePath,threshPVal,maxClassSize,iterations);
    		if(enrichments==null){
    			System.out.println("No enrichments identified");
    		}
    		// The writer reports failure only through its boolean result, which is printed here
    		// and not otherwise acted on.
    		boolean writingRes = EnrichmentListWriter.writeEnrichments(resFilePath, enrichments);
    		if(!writingRes){
    			System.out.println("Failed writing results to file: " + resFilePath);
    		}
    		break;
    	}
    	default:
    		System.out.println("Unrecognized operation mode");
    		System.out.println("Use 3 to run Matisse in batch mode,4 to run Degas  in batch mode, and 5 for Tango batch mode");
    		break;
    	}
    	
    	
    }
	
	/**
	 * Loads the expression study, maps gene ids to probe ids, loads the network, runs DEGAS on the
	 * case/control split and saves the module solution. Each step returns early on failure, so a
	 * step runs only when every earlier one succeeded.
	 */
	public static void runDegas(String dataFilePath,String networkFilePath,String orgName,String[] cases,String[] controls,
			            		int optAlgInd,int direction,float dysregSigThresh,float dysregRatio,
			            		int maxModules,int inMinTestedK,int inMaxTestedK,int inTestedKStep,int inL_Param,String resFilePath){
		String orgsFilePath = "./organisms.txt";
		Engine engine = new Engine(orgsFilePath,null);
		engine.setAlgoListener(new SimpleAlgoListener());
		engine.setGuiMode(false);
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.geneSymbolColNum = -1;		
		// loadStudy signals failure with a positive result; zero or a negative value is treated as
		// success.
		int loadRes = engine.loadStudy(1,2,"data", null, dataFilePath, null, orgName, null, parseConf, Float.NEGATIVE_INFINITY, false, 0, 0, false);
		if(loadRes>0){
			System.out.println(engine.getErrMsg());
			return;
		}
		
		engine.setGeneIdsToProbeIds();
								
		StringBuffer key = new StringBuffer();
		
		CompressionType compression = CompressionType.UNCOMPRESSED;
		// Compression is chosen from the file name ending alone: ".zip" gives ZIP, ".gz" gives
		// GZIP, and anything else is read uncompressed. For example, net.txt.gz is read as GZIP.
		if(networkFilePath.endsWith(".zip")){
			compression = CompressionType.ZIP;
		}
		else if(networkFilePath.endsWith(".gz")){
			compression = CompressionType.GZIP;
		}
		if(!engine.loadInteractionsMap(networkFilePath, compression,null)){
			System.out.println(engine.getErrMsg());
			return;
		}
		// Only the sign of direction matters: any positive value (so 2 as well as 1) gives UP, any
		// negative value gives DOWN, and zero keeps EITHER.
		DysregulationDirection disRegDirection = DysregulationDirection.EITHER;
		if(direction>0){
			disRegDirection = DysregulationDirection.UP;
		}
		else if(direction<0){
			disRegDirection = DysregulationDirection.DOWN;
		}
		
		// The index is compared with each listed constant's ordinal. An index that matches none of
		// them, including one out of range, keeps CONNECTING_GREEDY.
		DegasAlgorithm optAlg = DegasAlgorithm.CONNECTING_GREEDY;
		if(optAlgInd == DegasAlgorithm.CUSP.ordinal()){
			optAlg = DegasAlgorithm.CUSP;
		}
		else if(optAlgInd == DegasAlgorithm.CUSP_STAR.ordinal()){
			optAlg = DegasAlgorithm.CUSP_STAR;
		}
		else if(optAlgInd == DegasAlgorithm.EXTENDING_GREEDY.ordinal()){
			optAlg = DegasAlgorithm.EXTENDING_GREEDY;
		}
		else if(optAlgInd == DegasAlgorithm.EXTENDING_GREEDY_TWICE.ordinal()){
			optAlg = DegasAlgorithm.EXTENDING_GREEDY_TWICE;
		}
		else if(optAlgInd == DegasAlgorithm.VANILLA_GREEDY.ordinal()){
			optAlg = DegasAlgorithm.VANILLA_GREEDY;
		}
		// The same key buffer goes to clusterDegas and then, as text, to saveClustSol, which ties
		// the save to the solution this run produced.
		if(!engine.clusterDegas(cases, controls, dysregSigThresh, dysregRatio, optAlg, disRegDirection, maxModules, inMinTestedK, inMaxTestedK, inTestedKStep, inL_Param, key)){
			System.out.println(engine.getErrMsg());
			return;
		}
		if(!engine.saveClustSol(resFilePath, key.toString(),false)){
			System.out.println(engine.getErrMsg());
			return;
		}
	}
				
	/**
	 * Follows the same load, gene-to-probe and network steps as runDegas, then runs MATISSE with
	 * beta and the module size bounds and saves the solution named by key. clusterMatisse gets 0
	 * and null for its remaining inputs.
	 */
	public static void runMatisse(String dataFilePath,String networkFilePath,String orgName,float beta,int maxModuleSize,int minModuleSize,String resFilePath){
		String orgsFilePath = "./organisms.txt";
		Engine engine = new Engine(orgsFilePath,null);
		engine.setAlgoListener(new SimpleAlgoListener());
		engine.setGuiMode(false);
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.geneSymbolColNum = -1;		
		int loadRes = engine.loadStudy(1,2,"data", null, dataFilePath, null, orgName, null, parseConf, Float.NEGATIVE_INFINITY, false, 0, 0, false);
		if(loadRes>0){
			System.out.println(engine.getErrMsg());
			return;
		}
		
		engine.setGeneIdsToProbeIds();
		
		CompressionType compression = CompressionType.UNCOMPRESSED;
		if(networkFilePath.endsWith(".zip")){
			compression = CompressionType.ZIP;
		}
		else if(networkFilePath.endsWith(".gz")){
			compression = CompressionType.GZIP;
		}
		
		StringBuffer key = new StringBuffer();
		// The network must load before clustering, because MATISSE runs on the interactions loaded
		// here together with the study loaded above.
		if(!engine.loadInteractionsMap(networkFilePath, compression,null)){
			System.out.println(engine.getErrMsg());
			return;
		}
		if(!engine.clusterMatisse(beta, maxModuleSize, minModuleSize, 0,null,key)){
			System.out.println(engine.getErrMsg());
			return;
		}
		if(!engine.saveClustSol(resFilePath, key.toString(),false)){
			System.out.println(engine.getErrMsg());
			return;
		}	
	}
	
	/**
	 * Loads gene sets from the clustering file as a solution and runs functional enrichment on it
	 * against the background file. Returns the resulting solution's enrichment list, or null if
	 * loading or analysis fails.
	 */
	public static List<EnrichmentResult> runTANGO(String orgName,String clustFileName,String bgFilePath,float inThreshPVal,int maxClassSize,int numBoots){
		String orgsFilePath = "./organisms.txt";
		Engine engine = new Engine(orgsFilePath,null);
		engine.setAlgoListener(new SimpleAlgoListener());
		engine.setGuiMode(false);
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.geneSymbolColNum = -1;
		
		StringBuffer key = new StringBuffer();
		
		// The clustering file path is passed twice, with tab as the separator. key receives the
		// loaded solution's identifier, and getSolution turns that identifier into the name
		// funcAnal expects.
		int loadRes = engine.loadGeneSetsData(clustFileName, clustFileName, null, orgName, "\t", key);
		if(loadRes>0){
			System.out.println(engine.getErrMsg());
			return null;
		}
		
		String solName = engine.getSolution(key.toString()).getName();
		// All three annotation subtypes are enabled.
		Boolean[] inAnnotSunTypes = {true,true,true};
		StringBuffer inSolKeyBuffer = new StringBuffer();
		
		if (!engine.funcAnal(solName, false, inThreshPVal, inAnnotSunTypes, maxClassSize, numBoots,0, bgFilePath, inSolKeyBuffer)) {
			System.out.println("TANGO error: " + engine.getErrMsg());
			return null;
		}
		// funcAnal writes the new solution's key into inSolKeyBuffer. The cast expects the
		// solution stored under that key to be an EnrichmentSol.
		EnrichmentSol sol = (EnrichmentSol)engine.getSolution(inSolKeyBuffer.toString());
		List<EnrichmentResult> results = sol.getEnrichments();
		return results;
	}
	
	/**
	 * Treats each entry of dataDirPath as a subdirectory that may hold dataFileName. For each
	 * subdirectory that has the data file but not yet the result file, it loads the study with the
	 * conversion file, merges probes by gene with AVERAGE_CUR, filters probes listed in the filter
	 * file, and writes the active study to resFileName in the same subdirectory.
	 */
	public static void runLoadMergeFilterSave(String dataDirPath,String dataFileName,String filterFilePath,
			                                  String convFilePath,String resFileName){
		PositiveConfirmator conf = new PositiveConfirmator();
				
		String orgsFilePath = "./organisms.txt";
		Engine engine = new Engine(orgsFilePath,null);		
		engine.setMessageMoover(conf);
		
		File dataDir = new File(dataDirPath);
		String[] content = dataDir.list();
		
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.firstDataColNum = 2;
		parseConf.geneSymbolColNum = -1;
		
		for (int i=0;i<content.length;i++){
    		// dataDirPath is joined directly to the entry name, so it must end with a separator.
    		// For example, "runs/" and entry "s1" give runs/s1/ plus the data file name.
    		File data_i = new File(dataDirPath + content[i] + "/" + dataFileName);
    		if(data_i.exists() ){
    			String resFilePath = dataDirPath + content[i] + "/" + resFileName;
    			File resFile = new File(resFilePath);
    			// Entries that already have a result file are skipped, so a rerun does only the
    			// subdirectories still missing output.
    			if(!resFile.exists()){
			    	// The study name includes the loop index, and the organism is fixed to human.
			    	int loadRes = engine.loadStudy(1, 2, "fMRI data " + i, null, data_i.getPath(), convFilePath, "human", null, parseConf, Float.NEGATIVE_INFINITY, false, 0, 0, false);
			    	if(loadRes>0){
			    		System.out.println(engine.getErrMsg());
			    		// A failed load skips only this entry; the loop goes on with the next one.
			    		continue;
			    	}
			    	engine.mergeProbesByGenes(MergeType.AVERAGE_CUR.ordinal());
			    	engine.filterProbesFromFile(filterFilePath,0);
			    	engine.writeActiveStudyIntoFile(resFilePath, true);
	    		}
    		}
    	}
	}
	
	/**
	 * Loads one study, then clusters it with CLICK on successive windows of consecutive
	 * conditions. For each window that clusters, it saves the solution and a binary similarity
	 * matrix under a name built from the window's column range.
	 */
	public static void runClickOnSlidingWindow(String dataFilePath, int winLen, int winShift, String resDirPath,
                                                        String resFilePrefix){
		String orgsFilePath = "./organisms.txt";
		Engine engine = new Engine(orgsFilePath,null);		
		engine.setAlgoListener(new SimpleAlgoListener());
		PositiveConfirmator conf = new PositiveConfirmator();
		engine.setMessageMoover(conf);
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.geneSymbolColNum = -1;						 
		
		if (engine.loadStudy(1, 2, "fMRI data for win clust", null, dataFilePath, null, "human", null, parseConf, Float.NEGATIVE_INFINITY, false, 0, 0, false) > 0) {
			System.out.println(engine.getErrMsg());
			return;
		}
		String[] cols = engine.getCondTitles();
		// A window starting at i is used while its last column, i+winLen-1, is still within the
		// titles. For example, 12 columns with winLen 5 and winShift 3 give starts 0, 3 and 6
		// (columns 6 to 10); start 9 is not used because 13 is not below 12.
		for (int i = 0; i + winLen - 1 < cols.length; i += winShift) {
			// The filter has a single row that names the window's conditions in order.
			String[][] filter = new String[1][winLen];
			for (int s = 0; s < winLen; s++) {
				filter[0][s] = cols[i + s];
			}
			// filterConditions narrows the study to this window. undoRecentPreprocOp undoes it on
			// both outcomes below, so each window is taken from the full set of conditions.
			engine.filterConditions(filter);
			StringBuffer key = new StringBuffer();
			if (engine.clusterClick(-1.0f, key)) {
				// File names use 1-based inclusive column numbers: start 0 with winLen 10 gives
				// prefix_cols1to10.
				String resFilePath = resDirPath + "/" + resFilePrefix + "_cols" + (i + 1) + "to" + (i + winLen);
				engine.saveClustSol(resFilePath, key.toString(), false);
			        engine.saveClustSolAsBinMatrix(resFilePath+".sim", key.toString());
				engine.undoRecentPreprocOp();
				// Prints the next window's 0-based start and end indices. For example, after
				// window 0 with shift 5 and length 10, it prints 5 and 14.
				System.out.println(i+winShift);
			        System.out.println(Integer.toString(i+winShift+winLen-1));
			}
			else {
				engine.undoRecentPreprocOp();
			}
		}
                
	
	}
	
	/**
	 * Works like runLoadMergeFilterSave, but on files lying directly in dataDirPath. Each name
	 * starting with dataFilePrefix is processed, and its result is written next to it under the
	 * same name plus resFileSuffix.
	 */
	public static void runLoadMergeFilterSave_oneDir(String dataDirPath,String dataFilePrefix,String filterFilePath,
			                                  String convFilePath,String resFileSuffix){
		PositiveConfirmator conf = new PositiveConfirmator();
				
		String orgsFilePath = "./organisms.txt";
		Engine engine = new Engine(orgsFilePath,null);		
		engine.setMessageMoover(conf);
		
		File dataDir = new File(dataDirPath);
		String[] content = dataDir.list();
		
		ParsingConfig parseConf = new ParsingConfig();
		parseConf.firstDataColNum = 2;
		parseConf.geneSymbolColNum = -1;
		
		for (int i=0;i<content.length;i++){
			// Names ending with the suffix are results from earlier runs, so they are skipped even
			// when they share the prefix. For example, with prefix "sub" and suffix "_out",
			// "sub1.txt_out" is skipped and "sub1.txt" is processed.
			if(!content[i].startsWith(dataFilePrefix) || content[i].endsWith(resFileSuffix)){
				continue;
			}						
    		File data_i = new File(dataDirPath + content[i]);
    		if(data_i.exists()){
    			String resFilePath = dataDirPath + content[i] + resFileSuffix;
    			File resFile = new File(resFilePath);
    			// An input whose result file already exists is not reloaded or rewritten.
    			if(!resFile.exists()){
			    	int loadRes = engine.loadStudy(1, 2, "fMRI data " + i, null, data_i.getPath(), convFilePath, "human", null, parseConf, Float.NEGATIVE_INFINITY, false, 0, 0, false);
			    	if(loadRes>0){
			    		System.out.println(engine.getErrMsg());
			    		continue;
			    	}
			    	engine.mergeProbesByGenes(MergeType.AVERAGE_CUR.ordinal());
			    	engine.filterProbesFromFile(filterFilePath,0);
			    	engine.writeActiveStudyIntoFile(resFilePath, true);
	    		}
    		}
    	}
	}
	
}
