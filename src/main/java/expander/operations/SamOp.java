/*
 * Filters probes by SAM, run as an R script in a separate process. preRun settles the R executable
 * path, and extractInput requires at least two condition groups and reads the FDR bound.
 * doYourThing writes the selected conditions and a parameters file into the RScripts directory
 * under the working directory, then launches R (through cmd on Windows, a perl wrapper elsewhere)
 * and waits for it to finish. It then reads the result file into a probe-to-q-value map. With
 * exactly two groups it also collects fold changes and computes each probe's difference of group
 * means. The best survivors and these maps become a DiffExpSol. Files it writes are recorded in
 * tempFileNames.
 */
package expander.operations;

import edu.tau.compbio.algorithm.ExternalProcessHandler;
import edu.tau.compbio.expression.util.ExpressionFileWriter;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.DiffExpSol;
import expander.ds.FilterSol;
import expander.ds.MainData;
import expander.ds.StudyWrapper;
import expander.util.Constants;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class SamOp extends FeatureSelOp {
	public static final String  EST_FDR_INPUT="FDR estimation < ";
	
	/**
	 * Written as the FDR line of the parameters file; it stays 1 when the input has no FDR field.
	 */
	private float fdrEstVal=1;
	/**
	 * Integer.MAX_VALUE means no expected probe count was given.
	 */
	private int expNumOfSurvivers=Integer.MAX_VALUE;
	
	public static final String R_RES_FILE_NAME="samOutputFile.txt";
	
	private String rLoc; //stands for the full path to the R executable location.
	
	
	private String resFilePath;
	private String inputDirPath;	
	private String rScriptDirPath;
	
	private boolean auto_install;
	
	public SamOp(MainData inStore,String inRLoc){
		super(inStore);
		rLoc=inRLoc;
		// Paths are resolved against the current working directory, and the result path uses
		// forward slashes, a form R accepts on Windows as well.
		File locationDir=new File("./");
		String locFullPath=locationDir.getAbsolutePath()+File.separator;
		rScriptDirPath=locFullPath+"RScripts"+File.separator;
		resFilePath=rScriptDirPath+R_RES_FILE_NAME;
		resFilePath=resFilePath.replace('\\','/');		
	}
	

	public boolean doYourThing() {
		boolean windows=ExternalProcessHandler.isWinOS();
		
		try {
			File locationDir=new File("./");
			
			String locFullPath=locationDir.getAbsolutePath()+File.separator;
			String rScriptDirPath =locFullPath+"RScripts"+File.separator;
			String inputPath=rScriptDirPath+"samInputFile.txt";
			if (!writeMatrix(inputPath)){
				errMsg="Failed writing matrix for SAM";
				return false;
			}
			// Recorded so the matrix file is treated as temporary.
			tempFileNames.add(inputPath);
			
			inputPath=inputPath.replace('\\','/');
			
			Runtime runtime = Runtime.getRuntime();
			String[] cmd=getScriptCmd(windows,rScriptDirPath,inputPath);
			if (cmd==null)
				return false;
			System.out.println(Arrays.toString(cmd));
			File scriptsDir=new File(rScriptDirPath);
			
			
			// A null environment makes the child inherit this process's environment; the scripts
			// directory is its working directory, so the script's relative paths resolve there.
			Process prcs = runtime.exec(cmd,null,scriptsDir);
			ExternalProcessHandler handler = new ExternalProcessHandler(prcs); 	
			handler.setCancelled(cancelled);
			handler.setNumberOfStreamReadTrials(10);
			// monitor returns false when the process fails; R's output has already been redirected
			// to rLog.txt by the command line.
			if (!handler.monitor(null)) {
				errMsg="SAM via external script failed. \n"+
				"For further details please refer to the rLog.txt file under your Expander/RScripts/ directory.";
				return false;
			}
			
			OrderedHash<String,Double> survToQValMap=new OrderedHash<String,Double>();
			OrderedHash<String,Float> survToFCMap=null;
			OrderedHash<String,Float> survsToMeanDiffs=null;
			// Fold change is only meaningful for a two-group comparison, so with more groups the
			// map stays null and readResFile skips that column.
			if (condGroups.size()==2) //only for 2 groups get foldChange
				survToFCMap=new OrderedHash<String,Float>();
			if (!readResFile(resFilePath,survToQValMap,survToFCMap)) {
				errMsg="Failed reading SAM res file ";				
				return false;
			}
			if (condGroups.size()==2) {//only for 2 groups fill the survToMeanDiffs
				survsToMeanDiffs=new OrderedHash<String,Float>();
				ArrayList<String> condGroupNames=condGroups.getOrderedKeys();
				// Group entries hold condition names, which are mapped to column indices of the
				// study's data rows.
				Object[] conds1=(Object[]) condGroups.get(condGroupNames.get(0));
				Object[] conds2=(Object[]) condGroups.get(condGroupNames.get(1));
				int[] conds1Inds=new int[conds1.length];
				int[] conds2Inds=new int[conds2.length];
				for (int i=0;i<conds1.length;i++) {
					conds1Inds[i]=study.getConditionIndex(conds1[i].toString());
				}
				for (int i=0;i<conds2.length;i++) {
					conds2Inds[i]=study.getConditionIndex(conds2[i].toString());
				}
				survivers=survToQValMap.getOrderedKeys();
				condGroups.get(1);
				
				// For each surviving probe the difference is the second group's mean minus the
				// first's, e.g. values 1,3 and 4,6 give 5-2=3.
				for (String surv : survivers) {
					int ind=study.getProbeIndex(surv);
					float[] pattern=study.getDataRow(ind);
					float mean1=0;					
					for (int i=0;i<conds1Inds.length;i++) {
						mean1+=pattern[conds1Inds[i]];
					}
					mean1/=conds1Inds.length;
					float mean2=0;					
					for (int i=0;i<conds2Inds.length;i++) {
						mean2+=pattern[conds2Inds[i]];
					}
					mean2/=conds2Inds.length;
					survsToMeanDiffs.put(surv, mean2-mean1);
				}
			}
		
            // Survivors are ranked by their q-values, and getBestSurvivers picks from the full key
            // set.
            SurviversComparator comp=new SurviversComparator(survToQValMap);		    
			Object[] allSurvivers=survToQValMap.keySet().toArray();
		    survivers=getBestSurvivers(comp,allSurvivers,survToFCMap);
			sol=new DiffExpSol(getInfo(),input,Constants.SAM_SOL,survivers,survToQValMap,survToFCMap,survsToMeanDiffs,null);
			((FilterSol)sol).setSolName("SAM Filter");
			((FilterSol)sol).setType(Constants.SAM_SOL);
		} catch (Exception e) {
			e.printStackTrace();
			errMsg=e.toString();
			return false;			
		}
		return true;

	}
	
	/**
	 * Writes the parameters file, asks the user about installing R packages, and builds the
	 * platform command; a null return means the parameters file could not be written.
	 */
	private String[] getScriptCmd(boolean windows,String inScriptsDirPath,String inMatrixFilePath){
		String[] cmd;
		String rScriptPath=inScriptsDirPath+"SAM.R";
		boolean isLogScale=(study.getDataScale()==Constants.LOG2_DATA);
		String isLogStr=isLogScale?"T":"F";
		String groupsLengths=generateGroupsLengthsStr();
		if (!writeParamsFile(inScriptsDirPath+"samParameters.txt",isLogStr,groupsLengths)){
			errMsg="Failed writing parameters file for SAM.R";
			return null;
		}
		tempFileNames.add(inScriptsDirPath+"samParameters.txt");

		auto_install=msgMoover.confirm("Automatically install R required packages (eisa,samr,affy,impute)?");
		String str_auto_install=new Boolean(auto_install).toString();

		if (windows){
			// The whole command line is quoted for cmd /s /c so the redirections apply: R reads
			// the script from stdin and both output streams go to rLog.txt.
			cmd=new String[]{"cmd","/s","/c","\"\""+rLoc+"\" --no-save "+str_auto_install+
					" <\"" + rScriptPath+"\" >\""+rScriptDirPath+"rLog.txt\" 2>&1\""};
		}
		else { //POSIX
			//R is run through a perl wrapper script
			String plScriptPath=rScriptDirPath+"runRscript.pl";
			cmd=new String[]{"perl",plScriptPath,rLoc,str_auto_install, str_auto_install, rScriptPath,rScriptDirPath,
					rScriptDirPath+"rLog.txt"};
		}
		return cmd;
	}
	
	/**
	 * Writes five lines in the fixed order the R script reads them: log flag, FDR bound, a
	 * fold-change value of 0, the quoted group sizes and the direction, e.g. T, 0.05, 0, "3,4".
	 */
	private boolean writeParamsFile(String filePath,String logScaleStr,String groupsLengths)	
	{
		try {
			File pFile=new File(filePath);
			FileWriter out=new FileWriter(pFile);
			out.write(logScaleStr+"\n");//Is Log Transformed
			out.write(fdrEstVal+"\n");//FDR
			out.write(0+"\n");//Fold Change
			out.write("\""+groupsLengths+"\"\n");//group lengths
			out.write(direction+"\n");//direction
			out.flush();
			out.close();			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	private boolean writeMatrix(String inFilePath){
		StudyWrapper studyW=new StudyWrapper(study);//to preserve initial order, containing all conds
		//tag each condition with its group and wrap the study
		ArrayList groupTitles=condGroups.getOrderedKeys();
		ArrayList<String> relevantConds=new ArrayList<String>();
		for (Object groupTitle : groupTitles) {
			Object[] conds=(Object[])condGroups.get(groupTitle);
			for (int i=0;i<conds.length;i++) {
				studyW.setConditionSeries(conds[i].toString(),groupTitle.toString());
				relevantConds.add(conds[i].toString());
			}
		}
		ExpressionFileWriter writer=new ExpressionFileWriter();
		writer.setCondsToWrite(relevantConds);
		// Rows that do not vary are left out of the file, so SAM only sees probes it can test.
		writer.setDiscardInvariantRows(true);
		writer.setWriteSymbolCol(false);
		int res=writer.writeData(inFilePath, studyW);
		// writeData signals failure by returning 0.
		if (res==0) {
			return false;
		}
		return true;
	}
	
	
	/*
	Produces a comma separated String of the group sizes, in the order of the
	 condition groups, used by the SAM.R script to build the response variable.*/
	private String generateGroupsLengthsStr(){
		// Without condition groups there is nothing to describe, so null is returned; groups whose
		// condition array is null add no count.
		if (condGroups==null)
			return null;
		Object[] condGroupNamesByOrder=condGroups.getOrderedKeys().toArray();
		String res="";
		for (int i=0;i<condGroupNamesByOrder.length;i++){
			Object[] condsInGroup=(Object[])condGroups.get(condGroupNamesByOrder[i]);
			if (condsInGroup!=null){
				res+=condsInGroup.length;
				if (i<condGroupNamesByOrder.length-1)
					res+=",";
			}
		}
		return res;		
	}
	
	protected boolean preRun(){
		if (!super.preRun())
			return false;
		
		
		
		// The expected executable name depends on the platform: R.exe on Windows, R elsewhere.
		String RfileName="R.exe";
		boolean windows=ExternalProcessHandler.isWinOS();
		
		if ( !windows ) 
			RfileName="R";
		
		
		
		// A given path that is missing or names the wrong file is dropped, so the fallbacks below
		// can still find R.
		if (rLoc!=null){
			if (!new File(rLoc).exists()){
				errMsg=rLoc+" - file was not found in the specified path.";
				rLoc=null;
			}
			else if (!rLoc.endsWith(RfileName)){
				errMsg="Invalid path for  R file: "+rLoc;
				rLoc=null;
			}
		}
		
		// default Linux path to R executable 
		if (!windows && rLoc==null)
			rLoc="/usr/bin/R";
		
		//if the location of R is not known, use the file detector
	
		if (rLoc==null) {
			if (fileDetector==null) {
				errMsg="Could not find "+RfileName;
				return false;
			}
			else
				rLoc=fileDetector.getPathOf(RfileName,null);
		}
		//check that input is good
		if (rLoc==null || rLoc.equals("")) {
			return false;
		}
		else if (!rLoc.endsWith(RfileName)){
			errMsg="Invalid path for  R file: "+rLoc;
			return false;
		}
		
			File rFile=new File(rLoc);
			if (!rFile.exists()){
				errMsg=rLoc+" - file was not found in the specified path.";
				return false;
			}
		return true;
	}
	
	
	protected void defineInputConstraints(){
		super.defineInputConstraints();
		input.setFloatParam(EST_FDR_INPUT,0,1,false);
	}
	
	
	protected boolean extractInput(){
		if (!super.extractInput())
			return false;
		
		ArrayList keys=condGroups.getOrderedKeys();
		// SAM compares groups, so fewer than two groups is rejected before running.
		if (keys.size()<2) {
				errMsg="Expecting at least 2 condition groups";
				return false;
		}
		if (input.containsField(EST_FDR_INPUT))
			fdrEstVal=input.getFloatVal(EST_FDR_INPUT);
		if (input.containsField("Expected number of probes after filter"))
			expNumOfSurvivers=input.getIntVal("Expected number of probes after filter");
		return true;
	}
	
	
	/**
	 * Each non-blank line holds a probe ID, a q-value in percent and an optional fold change, e.g.
	 * "p1 2.5 1.8" gives q=0.025 and FC=1.8. Lines with only an ID are skipped, and any parse or
	 * read error makes the method return false.
	 */
	private boolean readResFile(String filePath,OrderedHash<String,Double> survToQValMap,OrderedHash<String,Float> survToFCMap) {
		try {
			if (filePath==null || filePath.equals(""))
				return false;
		    FileReader fis=new FileReader(filePath);
		    BufferedReader bfr=new BufferedReader(fis);
			String nextLine;
			while ( (nextLine=bfr.readLine()) !=null) {
				if (nextLine.equals(""))
					continue;
				StringTokenizer strToken=new StringTokenizer(nextLine);
				String key=strToken.nextToken();
				if (!strToken.hasMoreElements())
					continue;
				String qvalStr=strToken.nextToken();
				Double qValInPerc=Double.parseDouble(qvalStr);
				survToQValMap.put(key,(qValInPerc/100));//to get values with 0-1 range
				//now handle fold change values, will be correct only for 2 conditions
				if (strToken.hasMoreElements() && survToFCMap!=null) {
					String fcStr=strToken.nextToken();
					survToFCMap.put(key,Float.parseFloat(fcStr));
				}
			}
			bfr.close();
			fis.close();
		} catch (EOFException eof) {
	         eof.printStackTrace();
	         return false;			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}	 catch (Exception e) {
			e.printStackTrace();
	         return false;			
		}	
		return true;
	}
	
	
	/**
	 * Adds the FDR bound to the superclass info lines when either condition of the test holds.
	 */
	public ArrayList<String> getInfo(){
		ArrayList<String> res=super.getInfo();
		if (fdrEstVal<1 || expectedNumOfSurvivers==Integer.MAX_VALUE)
			res.add("FDR estimation < "+": "+fdrEstVal);
		return res;
	}
}
