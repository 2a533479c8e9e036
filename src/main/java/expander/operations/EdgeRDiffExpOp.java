/*
 * Runs an edgeR differential-expression test on two condition groups by an external R script. The
 * study's matrix and a parameters file are written into the RScripts directory under the working
 * directory, R is launched through cmd on Windows or a Perl wrapper elsewhere, and the result
 * table is read back. extractInput insists on exactly two groups and reads the FDR estimate, and
 * preRun resolves the R executable into rLoc. doYourThing parses rnaSeqOutputFile.txt into q-value
 * and fold-change maps, ranks the survivors and wraps them in a DiffExpSol, registering its
 * temporary files in tempFileNames.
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
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
* 
* Differential expression analysis op using edgeR implementation, run via an external R script.
* 
*/
public class EdgeRDiffExpOp extends FeatureSelOp
{
	/**
	 * These labels serve both as input field keys and as prefixes of the report lines built in
	 * getInfo.
	 */
	public static final String EST_FDR_INPUT="FDR estimation < ";
	public static final String DISPERSION_TYPE="Dispersion Type : ";
	public static final String THRESH_PVAL_INPUT="Threshold p-Value";
	public static final String MTC_INPUT="Multiple testing correction";
	public static final String TEST_TYPE_INPUT="Type of test";
	public static final String PRIOR_N="prior N";
	
	/**
	 * Maps the dispersion code passed to the constructor to a name for the report; it is filled in
	 * the constructor, and a code outside 0 to 2 yields null.
	 */
	Map<Integer,String> DispMap=new HashMap<Integer,String>();
	
	public static final int NO_MTC=0;
	public static final int FDR_MTC=1;
	public static final int BONFERRONI_MTC=2;
	
	/**
	 * Stays at Integer.MAX_VALUE unless the input holds "Expected number of probes after filter".
	 */
	private int expNumOfSurvivers=Integer.MAX_VALUE;
	/**
	 * Defaults to 1.0 unless the input supplies a value in [0,1]; it becomes the first line of the
	 * parameters file.
	 */
	private float fdrEstVal=1.0F;
	
	private String[] groupACondTitles;
	private String[] groupBCondTitles;
	
	public static final String R_RES_FILE_NAME="rnaSeqOutputFile.txt";
	
	private String rLoc;
	private String resFilePath;
	private String inputDirPath;
	private String rScriptDirPath;
	private boolean auto_install;
	private int dispType;
	private int priorN;
	
	public EdgeRDiffExpOp(MainData inData,String inRloc,int inDispType,int inPriorN) 
	{
		super(inData);
		
		dispType=inDispType;
		priorN=inPriorN;
		
		
		rLoc=inRloc;
		
		// Paths hang off the working directory, so running from /home/u gives
		// "/home/u/./RScripts/" as the script directory.
		File locationDir=new File("./");
		
		DispMap.put(0, "TagWise");
		DispMap.put(1, "Common");
		DispMap.put(2, "Poisson");
		
		String locFullPath=locationDir.getAbsolutePath()+File.separator;
		rScriptDirPath=locFullPath+"RScripts"+File.separator;
		
		resFilePath=rScriptDirPath+R_RES_FILE_NAME;
		// Backslashes become forward slashes so the path stays usable when handed to R on Windows.
		resFilePath=resFilePath.replace('\\', '/');
	}
		
	
	/**
	 * Writes the matrix, builds the command (which also writes the parameters file), runs R and
	 * waits, then reads and filters the results; any exception is turned into errMsg and a false
	 * result.
	 */
	public boolean doYourThing() 
	{
		boolean windows=ExternalProcessHandler.isWinOS();
		try
		{
			File locationDir=new File("./");
			String locFullPath=locationDir.getAbsolutePath()+File.separator;
			
			
			String rScriptDirPath=locFullPath+"RScripts"+File.separator;
			
			String inputPath=rScriptDirPath+"rnaSeqInputFile.txt";
			if (!writeMatrix(inputPath))
			{
				errMsg="Failed writing matrix for RNA-Seq";
				return false;
			}
			
			// Registered so the input matrix counts among the run's temporary files.
			tempFileNames.add(inputPath);
			
			//windows friendly
			inputPath=inputPath.replace('\\', '/');
			Runtime r =Runtime.getRuntime();
	
			//creating cmd
			String[] cmd = getScriptCmd(windows,rScriptDirPath,inputPath);
			
			System.out.println(Arrays.toString(cmd));
			File scriptsDir = new File(rScriptDirPath);
			// The process runs with RScripts as its working directory.
			Process prcs=r.exec(cmd,null,scriptsDir);
			//wait until process is finished.
			ExternalProcessHandler handler=new ExternalProcessHandler(prcs);
			
			// The handler gets this op's cancel flag, the one that processCancelled sets.
			handler.setCancelled(cancelled);
			
			handler.setNumberOfStreamReadTrials(10);
			
			// On failure the user is pointed to rLog.txt, because both command forms send the
			// script's output there.
			if (!handler.monitor(null))
			{
				errMsg="Rna-Seq Differential Expression via external script failed. \n" +
						"For further details please refer to the rLog.txt file" +
						" under your Expander/RScripts/ directory.";
				return false;
			}
			
			OrderedHash<String,Double> survToQValMap=new OrderedHash<String,Double>();
			OrderedHash<String,Float> survToFCMap=null;
			
			// Fold changes are kept only for two groups; extractInput already demands two, and
			// readResFile stores no row without this map.
			if (condGroups.size()==2)
				survToFCMap=new OrderedHash<String,Float>();
			
			if(!readResFile(resFilePath, survToQValMap,survToFCMap))
			{
				errMsg="Failed reading RNA-Seq res file ";
				return false;
			}
			
			//Setting survivers and sol
			survivers=survToQValMap.getOrderedKeys();
			
			//filter by p vat or expected num of survivers.
			SurviversComparator comp = new SurviversComparator(survToQValMap);
			// Replaces the key order read from the file with the parent's selection, ranked by a
			// comparator over the q-value map.
			survivers=getBestSurvivers(comp, survToQValMap.keySet().toArray(),survToFCMap);
			
			sol=new DiffExpSol(getInfo(),input,Constants.EDGE_R_DIFF_SOL,
					survivers,survToQValMap,survToFCMap,null,null);
			((FilterSol)sol).setSolName("NB (edgeR) Filter");
			((FilterSol)sol).setType(Constants.EDGE_R_DIFF_SOL);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errMsg=e.toString();
			return false;
		}
	}


	/**
	 * Writes the parameters file, asks whether to auto-install R packages, and builds a
	 * platform-specific command; it returns null if the parameters file cannot be written.
	 */
	private String[] getScriptCmd(boolean windows,String inScriptsDirPath,String inMatrixFilePath)
	{
		String rScriptPath=inScriptsDirPath+"Rna_Seq_DiffExp.R";
		
		boolean isLogScale=(study.getDataScale()==Constants.LOG2_DATA);
		
		String isLogStr=(isLogScale ?"T":"F");
		
		// One count per group in group order, for example "3,4" for groups of three and four
		// conditions.
		String groupsLengths=generateGroupsLengthsStr();
		//build params file: FDR est. value, group sizes, dispersion type, prior N
		if (!writeParamsFile(inScriptsDirPath+"rnaSeqParameters.txt",groupsLengths))
		{
			errMsg="Failed writing parameters file for Rna_Seq_DiffExp.R";
			return null;
		}
		
		tempFileNames.add(inScriptsDirPath+"rnaSeqParameters.txt");
		
		// Needs msgMoover to have been set through setMessageMoover before the run; the answer is
		// passed to the script as "true" or "false".
		auto_install=msgMoover.confirm("Automatically install R required packages (eisa,samr,affy,impute)?");
		
		String str_auto_install=(new Boolean(auto_install)).toString();
		
		String[] cmd=null;	
		if (windows)
		{
			
			// The whole line is wrapped in an extra pair of quotes so that cmd /s strips them and
			// keeps the quoted R path intact; the redirections then feed the script on stdin and
			// send stdout and stderr to rLog.txt.
			cmd=new String[]{"cmd","/s","/c","\"\""+rLoc+"\" --no-save "+str_auto_install+
					" <\"" + rScriptPath+"\" >\""+rScriptDirPath+"rLog.txt\" 2>&1\""};
		}
		else
		{
			// Elsewhere a Perl wrapper gets the R path, the install flag twice, the script path,
			// the script directory and the log path as separate arguments.
			String plScriptPath=rScriptDirPath+"runRscript.pl";
			cmd=new String[]{"perl",plScriptPath,rLoc,str_auto_install,str_auto_install,rScriptPath,
				rScriptDirPath,rScriptDirPath+"rLog.txt"};
		}

		
		return cmd;
	}
	
	/**
	 * Writes four lines in fixed order: FDR estimate, group sizes, dispersion code and prior N,
	 * for example "0.05", "3,4", "0", "10".
	 */
	private boolean writeParamsFile(String filePath,String groupsLengths)
	{
		try
		{
			File pFile=new File(filePath);
			FileWriter out=new FileWriter(pFile);
			
			out.write(fdrEstVal+"\n");
			out.write(groupsLengths+"\n");
			out.write(Integer.toString(dispType)+"\n");
			out.write(Integer.toString(priorN)+"\n");
			
			out.flush();
			out.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Tags each chosen condition with its group title as its series and writes only those
	 * conditions, dropping invariant rows and the symbol column; a writer result of 0 counts as
	 * failure.
	 */
	private boolean writeMatrix(String inFilePath)
	{
		StudyWrapper studyW = new StudyWrapper(study);
		ArrayList groupTitles=condGroups.getOrderedKeys();
		ArrayList<String> relevantConds=new ArrayList<String>();
		
		for (Object groupTitle : groupTitles)
		{
			Object [] conds=(Object[])condGroups.get(groupTitle);
			for (int i = 0; i < conds.length; i++) 
			{
				studyW.setConditionSeries(conds[i].toString(), groupTitle.toString());
				relevantConds.add(conds[i].toString());
			}
		}
		
		ExpressionFileWriter writer = new ExpressionFileWriter();
		writer.setCondsToWrite(relevantConds);
		writer.setDiscardInvariantRows(true);
		writer.setWriteSymbolCol(false);
		int res=writer.writeData(inFilePath, studyW);
		if (res==0)
			return false;
		return true;
	}

	/**
	 * 
	 * @return comma separated list of num of conds in each group. 
	 */
	private String generateGroupsLengthsStr()
	{
		// Null when no groups were defined.
		if (condGroups==null)
			return null;
		
		Object[] condGroupNamesByOrder = condGroups.getOrderedKeys().toArray();
		String res="";
		
		for (int i = 0; i < condGroupNamesByOrder.length; i++) 
		{
			Object[] condsInGroup=null;

			condsInGroup = (Object[])condGroups.get(condGroupNamesByOrder[i]);

			// Groups whose entry is null add no count.
			if (condsInGroup!=null)
			{
				res+= condsInGroup.length;

				if (i<condGroupNamesByOrder.length-1)
					res+=",";
			}
		}
		
		return res;
	}
	
	/**
	 * Checks a given rLoc: a missing file or a name not ending in R.exe (Windows) or R clears it.
	 * Off Windows it then falls back to /usr/bin/R; on Windows it asks fileDetector. For example
	 * "/opt/R/bin/Rscript" on Linux fails the name check and becomes /usr/bin/R.
	 */
	protected boolean preRun()
	{
		if (!super.preRun())
			return false;
		
		String RfileName="R.exe";
		
		boolean windows=ExternalProcessHandler.isWinOS();
		if (!windows)
			RfileName="R";		
		
		//validate file
		if (rLoc!=null)
		{
			if (!(new File(rLoc)).exists())
			{
				errMsg=rLoc+" - file was not found in the specified path.";
				rLoc=null;
			}
			else if (!rLoc.endsWith(RfileName))
			{
				errMsg="Invalid path for  R file: "+rLoc;
				rLoc=null;
			}
		}
		
		if (!windows && rLoc==null)
			rLoc="/usr/bin/R";
		
		if (rLoc==null)
		{
			if (fileDetector==null)
			{
				errMsg="Could not find "+RfileName;
				return false;
			}
			
			rLoc=fileDetector.getPathOf(RfileName, null);
		}
		
		
		// An error text set during the first check is kept for this return.
		if (rLoc==null || rLoc.equals(""))
			return false;
		
		if (!rLoc.endsWith(RfileName))
		{
			errMsg="Invalid path for  R file: "+rLoc;
			return false;
		}
		
		File rFile=new File(rLoc);
		
		if (!rFile.exists())
		{
			errMsg=rLoc+" - file was not found in the specified path.";
			return false;
		}
		
		return true;
		
	}
	
	protected void defineInputConstraints()
	{
		super.defineInputConstraints();
		
		// FDR estimate must lie in [0,1] and is optional.
		input.setFloatParam(EST_FDR_INPUT, 0f, 1f, false);
	}

	protected boolean extractInput()
	{
		if (!super.extractInput())
			return false;
		
		ArrayList keys = condGroups.getOrderedKeys();
		
		// The edgeR comparison here is defined only for exactly two condition groups.
		if (keys.size()!=2)
		{
			errMsg="Expecting 2 condition groups";
			return false;
		}
		
		if (input.containsField(EST_FDR_INPUT))
			fdrEstVal=input.getFloatVal(EST_FDR_INPUT);

		if (input.containsField("Expected number of probes after filter"))
			expNumOfSurvivers=input.getIntVal("Expected number of probes after filter");
		
		return true;
	}
	
	//Result columns per line after the quoted key:
	//logFC (LFC),logCPM,Pval,Qval,> logFC cutoff,Signif Qval cutoff

	private boolean readResFile(String filePath,OrderedHash<String,Double> survToQValMap,
			OrderedHash<String,Float> survToFCMap)
	{
		try
		{
			if (filePath==null || filePath.equals(""))
				return false;
			
			FileReader fis = new FileReader(filePath);
			BufferedReader bfr = new BufferedReader(fis);
			
			
			String nextLine;
			
			// Blank lines and the header line (the one holding "logFC") are skipped. The key is
			// the text between the first two quotes of the first token, so "\"gene1\"" gives
			// gene1. Then logFC, logCPM, p-value, q-value and one more column are consumed, and a
			// row is stored only if yet another token follows.
			while ((nextLine=bfr.readLine()) != null)
			{
				if (nextLine.equals("") || nextLine.contains("logFC"))
					continue;

				StringTokenizer strToken=new StringTokenizer(nextLine);
				String key=strToken.nextToken().split("\"")[1];
				if (!strToken.hasMoreElements())
					continue;

				String fcStr=strToken.nextToken();
				strToken.nextToken();//cpm
				strToken.nextToken();
				String qvalStr=strToken.nextToken();
				strToken.nextToken();

				double qValInPerc=Double.parseDouble(qvalStr);
				
				
				if (strToken.hasMoreElements() && survToFCMap!=null)
				{
					survToQValMap.put(key,qValInPerc);
					// The log2 fold change is turned into a ratio, so a logFC of -1 is stored as
					// 0.5.
					survToFCMap.put(key,(float)Math.pow(2,Float.parseFloat(fcStr)));
				}
			}

			bfr.close();
			fis.close();
			
			return true;
		}
		catch (EOFException eof)
		{
			eof.printStackTrace();
			return false;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * for reporting - return the relevant info
	 * @return the relevant info.
	 */
	public ArrayList<String> getInfo()
	{
		ArrayList<String> res=super.getInfo();
		
		// The FDR line is reported when an estimate below 1 was given or when
		// expectedNumOfSurvivers is still Integer.MAX_VALUE.
		if (fdrEstVal<1 || expectedNumOfSurvivers==Integer.MAX_VALUE)
			res.add(EdgeRDiffExpOp.EST_FDR_INPUT + ": " + fdrEstVal);
		
		res.add(EdgeRDiffExpOp.DISPERSION_TYPE+DispMap.get(dispType));
		
		return res;
	}
}
