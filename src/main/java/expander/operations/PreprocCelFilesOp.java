/*
 * Preprocesses a directory of CEL files into an expression table by running an R script as an
 * external process. extractInput reads chipNames.txt, the CEL directory, the result path, chip
 * type, normalization and the CDF source into fields, and preRun settles the R executable path in
 * rLoc; doYourThing relies on both. For 3' chips the script runs in the CEL directory itself; for
 * other chip types buildBaseDir first copies the CEL and CDF files into a tmpR tree.
 * writeParamFile then writes the script's parameter file, and R is launched through cmd on Windows
 * or a perl wrapper elsewhere. Finally, generateResFile copies the script's output to the
 * requested result path, adding a Probe_ID header cell when needed.
 */
package expander.operations;

import edu.tau.compbio.algorithm.ExternalProcessHandler;
import edu.tau.compbio.util.DoubleKeyHash;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.TableReader;

import expander.ds.MainData;
import expander.util.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PreprocCelFilesOp extends ExpanderOp 
{
	public static final String DIR_NAME = "Cel files dir name";
	
	public static final String RES_FILE_NAME = "GE res file name";
	
	/**
	 * Same name as the literal used for the temporary result path and written into the aroma
	 * parameter file.
	 */
	public static final String R_RES_FILE_NAME = "unlikelyNameForRes.txt";
	
	public static final String CHIP_TYPE_INPUT = "Chip type";
	
	public static final String ORG_NAME_INPUT = "Organism";
	
	public static final String CDF_FILE_PATH = "CDF file path";
	
	public static final String CDF_R_PACKAGE = "CDF R pckage";
	
	public static final String NORM_TYPE_INPUT = "Normalization";
	
	/**
	 * The labels double as the chip-type key in chipNamesMap lookups. fromString matches a label
	 * exactly and returns null for any other text.
	 */
	public enum ChipType
	{
		_3PRIME_GE_CHIP("3' Gene Expression"),
		WHOLE_TRANSCRIPT_GE_CHIP("Whole Transcript"),
		ALTERNATIVE_SPLICING_GE_CHIP("Alternative Splicing");
		
		private String str = "-";
		
		ChipType(String str)
		{
			this.str = str;
		}
		
		public String toString()
		{
			return this.str;
		}
		
		public static ChipType fromString(String inStr)
		{
			if (inStr.equals(_3PRIME_GE_CHIP.toString())) return _3PRIME_GE_CHIP;
			if (inStr.equals(WHOLE_TRANSCRIPT_GE_CHIP.toString())) return WHOLE_TRANSCRIPT_GE_CHIP;
			if (inStr.equals(ALTERNATIVE_SPLICING_GE_CHIP.toString())) return ALTERNATIVE_SPLICING_GE_CHIP;
			
			return null;
			
		}
	}
	
	/**
	 * rma or gcrma methods 
	 */
	private int normMethod = Constants.RMA;
	
	private String rLoc;
	
	private String chipName;
	
	private String tmpCdfDirPath;
	
	private String cdfFilePath;
	
	private String cdfRPackage;
	
	/**
	 * Loaded from ./chipNames.txt in extractInput. It is looked up by organism name and chip-type
	 * label to get the chip name that becomes a folder name for non-3' chips.
	 */
	private DoubleKeyHash<Object,Object,String> chipNamesMap;
	
	private String resFilePath;
	
	private String tmpResFilePath;
	
	//This contains the root directory path.
	private String inputDirPath;
	
	//This contains the directory path which will be the root directory for R.
	private String tmpInputDirPath;
	
	//By default if you are not using AromaBioconductor package then it is not a problem.
	private ChipType chipType = ChipType._3PRIME_GE_CHIP;
	
	/**
	 * Selects the detection-call script, and is read only on the 3' chip path.
	 */
	boolean detection;
	
	//this hash will be used for the annotation
	private Hashtable probeToSymbolHash;
	/**
	 * Asked of the user on every run and handed to the R launch as the text "true" or "false".
	 */
	private boolean auto_install;
	
	public PreprocCelFilesOp(MainData inStore, String inRLoc, boolean inDetection) 
	{
		super(inStore,true);
		rLoc = inRLoc;
		detection = inDetection;
	}
	
	private boolean buildBaseDir()
	{
		// 3' chips run in the CEL directory itself. Other chips need a tmpR tree: for chip name X,
		// CEL files go to <dir>/tmpR/rawData/exp/X and the CDF goes to
		// <dir>/tmpR/annotationData/exp/X.
		if (chipType == ChipType._3PRIME_GE_CHIP) return true;
		
		File inputDir = new File(this.inputDirPath);
		File[] content = inputDir.listFiles();
		this.tmpInputDirPath = this.inputDirPath + File.separator+"tmpR";
		
		File dataDir = new File(this.tmpInputDirPath + File.separator + "rawData" + 
								File.separator + "exp" + File.separator + this.chipName);
		
		if (!OutputUtilities.generatePath(dataDir))
		{
			this.errMsg = "Failed generating path " + dataDir.getPath();
			return false;
		}
		// Registered right after creation, so the tree is already listed among the temporary files
		// if a later copy fails.
		tempFileNames.add(this.tmpInputDirPath);
		this.tmpCdfDirPath = 	this.tmpInputDirPath + File.separator + "annotationData"+
								File.separator + "exp" + File.separator + this.chipName;
		
		File cdfDir = new File(this.tmpCdfDirPath);
		
		if (!OutputUtilities.generatePath(cdfDir))
		{
			this.errMsg = "Failed generating path " + this.tmpCdfDirPath;
			return false;
		}
		
		for (int i=0; i<content.length; i++)
		{
			File nextCel = content[i];
			// Only plain files at the top level of the CEL directory are copied; subfolders are
			// skipped.
			if (nextCel.isDirectory()) continue;
			String fileName = nextCel.getName();
			if (!OutputUtilities.copyFile(nextCel, new File(dataDir+File.separator+fileName)))
			{
				this.errMsg = "Failed Copying file " + fileName + " into directory " + dataDir;
				return false;
			}
		}
		
		// A CDF file is required on this path because the aroma parameter file later names it.
		if (this.cdfFilePath==null)
		{
			this.errMsg = this.getName() + " operation failed" + " - Cdf file missing";
			return false;
		}
		
		File cdfFile = new File(this.cdfFilePath);
		if (!cdfFile.exists())
		{
			this.errMsg = "Cannot detect file in path " + this.cdfFilePath;
			return false;
		}
		String cdfFileName = cdfFile.getName();
		if (!OutputUtilities.copyFile(cdfFile, new File(cdfDir+File.separator+cdfFileName)))
		{
			this.errMsg = "Failed Copying file " + this.cdfFilePath + " into directory " + cdfDir;
			return false;
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see expander.operations.ExpanderOp#doYourThing()
	 */
	public boolean doYourThing() 
	{
		boolean windows = ExternalProcessHandler.isWinOS();
		
		try
		{
			
			// This call must come before writeParamFile, because it sets tmpInputDirPath and
			// tmpCdfDirPath, which the parameter file uses.
			if (!buildBaseDir()) return false;
			
			
			// get working directory
			File locationDir = new File("./");
			
			String locFullPath = locationDir.getAbsolutePath() + File.separator;
			
			String rScriptDirPath = locFullPath + "RScripts" + File.separator; 
		
			File runEnv;
			String rScriptPath;
			
			//The default case is simple case
			if(this.chipType.equals(ChipType._3PRIME_GE_CHIP))
			{
				 runEnv = new File(this.inputDirPath);
				// detection calls use a dedicated script
				if (this.detection)
				{
					rScriptPath = rScriptDirPath + "celFileDetCall.R";
				}
				else
				{
					rScriptPath = rScriptDirPath + "celFilePreproc.R";
				}
			
			}
			else //This works with Aroma bioconductor package
			{
				// Non-3' chips run inside the tmpR tree, and the chip type picks the exon or the
				// gene script.
				runEnv = new File(this.tmpInputDirPath);
				if(chipType.equals(ChipType.ALTERNATIVE_SPLICING_GE_CHIP))
				{
					rScriptPath = rScriptDirPath + "exon-1-0-st.R";
				}
				else
				{
					rScriptPath = rScriptDirPath + "gene-1-0-st.R";
				}
			}
			
			//for simple param file for gene expression cel files
			if (!writeParamFile(runEnv.getAbsolutePath()))
			{
				return false;
			}
			
			Runtime r = Runtime.getRuntime();			
			
			Process prcs = null;
			
			// The answer becomes the install flag passed to R on both launch paths.
			auto_install = msgMoover.confirm ("Automatically install R required packages (eisa,samr,affy,impute)?");
			String str_auto_install = new Boolean(auto_install).toString();
			
			if (windows)
			{
				// exec starts no shell, so cmd does the redirection; the scripts find their folder
				// and the install flag from --file and --args, as with runRscript.pl.
				String[] cmd = { 	"cmd", "/s", "/c", "\"\"" + this.rLoc + "\" --no-save --file=\"" + rScriptPath
									+ "\" --args " + str_auto_install + " >\"" + rScriptDirPath + "rLog.txt\" 2>&1\"" };
				
				System.out.println(Arrays.toString(cmd));				

				prcs = r.exec(cmd,null,runEnv);
			}
			else // unix
			{
				String perlScriptPath = rScriptDirPath + "runRscript.pl";
				
				// The perl wrapper receives R's path, the install flag in two argument positions,
				// the script path, the run directory and the log path.
				String[] cmd = { 	"perl",
									perlScriptPath,
									this.rLoc,
									str_auto_install,
									str_auto_install,
									rScriptPath,
									runEnv.getPath(),
									rScriptDirPath+"rLog.txt"};
				
				System.out.println(Arrays.toString(cmd));

				prcs = r.exec(cmd);
			}
			
			// The script's output is read from this path in the run directory, and the path is
			// added to tempFileNames with the other temporary paths.
			this.tmpResFilePath = runEnv.getPath() + File.separator + "unlikelyNameForRes.txt";
			this.tempFileNames.add(this.tmpResFilePath);
			
			// The handler watches the process, shares the operation's cancelled flag and forwards
			// stream output to outStreamListeners.
			ExternalProcessHandler handler = new ExternalProcessHandler(prcs); 			
			handler.setCancelled(cancelled);
			handler.setNumberOfStreamReadTrials(30);
			handler.setOutStreamListeners(this.outStreamListeners);
			
			if (!handler.monitor(null))
			{
				// Both launch paths send R output to rLog.txt in the RScripts folder, so the
				// message points there.
				errMsg = "CEL files preprocessing via external script failed.\n " +
						"For further details please refer to the rLog.txt file under your Expander/RScripts/ directory.";
				return false;
			}
			// The run counts as successful only after the temporary result has been rewritten to
			// resFilePath.
			if (generateResFile())
			{
				return true;
			}
			else
			{
				return false;
			}
						
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.errMsg = e.toString();
			return false;
		}
		
	}

	/* (non-Javadoc)
	 * @see expander.operations.ExpanderOp#preRun()
	 */
	protected boolean preRun() 
	{
		// Resolution order: first a user path that exists and ends with the platform's R file
		// name. On non-Windows systems the fallback is /usr/bin/R; on Windows it is the file
		// detector's search. For example, on Linux a missing user path sets errMsg but falls back
		// to /usr/bin/R, which must still exist.
		if (!super.preRun()) return false;
		
		String RfileName = "R.exe";
		
		// windows or unix / linux ??
		boolean windows = ExternalProcessHandler.isWinOS();
		if (!windows)
		{
			RfileName = "R";
		}
		
		// user given R.exe file exists ??
		if (rLoc != null) 
		{
			if (!new File(rLoc).exists()) 
			{				
				this.errMsg = this.rLoc + " - file was not found in the specified path.";				
				// Clearing rLoc lets the fallbacks below run, while the message stays in errMsg.
				rLoc = null;
			}			
			else // path exist 
			{
				// is it referes to R.exe
				if(!rLoc.endsWith(RfileName))
				{
					this.errMsg = "Invalid path for  R file: " + rLoc;					
					rLoc = null;
				}				
			}
		}
		
		// create a default path 
		if (!windows && (this.rLoc == null))
		{
			this.rLoc = "/usr/bin/R";
		}
			
		
		// find R.exe if necessary
		if (rLoc == null) 
		{
			if (this.fileDetector != null) 
			{
				rLoc = this.fileDetector.getPathOf(RfileName, null);
			}
			else // failure
			{
				this.errMsg = "Could not find " + RfileName;
				return false;
			}			
		}
		
		// final exception 
		if ((rLoc == null) || rLoc.equals(""))
		{
			return false;
		}
		
		// research failed ??
		if (!rLoc.endsWith(RfileName)) 
		{
			this.errMsg = "Invalid path for  R file: " + rLoc;			
			return false;				
		}
		
		File rFile = new File(rLoc);
		if (!rFile.exists())
		{
			errMsg = this.rLoc + " - file was not found in the specified path.";
			return false;
		}
		
		return true;
	}	
		
	private boolean generateResFile()
	{
		try
		{	
			FileWriter out = new FileWriter(this.resFilePath);
			
			FileReader fis = new FileReader(this.tmpResFilePath );
			
			BufferedReader bfr = new BufferedReader(fis);
			
			String firstLine = bfr.readLine();
			String secondLine = bfr.readLine();
			// The header gets a Probe_ID cell when it lacks one for the row-name column. A header
			// that starts with a tab just fills its empty first cell. Otherwise, token counts are
			// compared with the first data row: header "s1\ts2" against row "p1\t5.2\t6.1" is 2
			// against 3, so the header becomes "Probe_ID\ts1\ts2".
			if(firstLine.startsWith("\t"))
			{
				firstLine = "Probe_ID" + firstLine;
			}
			else
			{
				
				// StringTokenizer treats consecutive tabs as one delimiter, so empty cells do not
				// count as tokens in this comparison.
				StringTokenizer strToken = new StringTokenizer(firstLine, "\t");
				int headerToks = strToken.countTokens();
				
				strToken = new StringTokenizer(secondLine, "\t");
				if (strToken.countTokens() > headerToks)
				{
					firstLine = "Probe_ID\t" + firstLine;
				}
				
			}
			out.write(firstLine+"\n");
			// The second line was already read for the header check, so the copy loop starts from
			// it; blank lines are dropped from the output.
			String nextLine = secondLine;
			while (nextLine != null)
			{
				if(nextLine.equals(""))
				{
					nextLine = bfr.readLine();
					continue;
				}
				//This modification is relevant for the case that you want to use the annotation.
				StringTokenizer strToken = new StringTokenizer(nextLine, "\t");
				String probeID = strToken.nextToken();
				String symbol = "";
				if(this.probeToSymbolHash != null)
				{
					symbol = this.probeToSymbolHash.get(probeID).toString();
				}
				String nextLineMod = probeID + nextLine.substring(probeID.length());
				
				
				out.write(nextLineMod + "\n");
				nextLine = bfr.readLine();
			}
			bfr.close();
			fis.close();
			out.close();
			
			return true;
		}
		catch(FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			this.errMsg = "Results file not generated.\n" +
						"Please verify that the Bioconductor 'affy' package is installed, \n" +
						" and that you have a writing permission in the CEL files directory.";
			return false;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			this.errMsg = "Failed generating result file: " + this.resFilePath + "\n" +
			 " Please verify that you have a writing permission in the destination directory.";			
			return false;
		}		
	}
	
	
	protected void defineInputConstraints() 
	{
		super.defineInputConstraints();
		
		// The directory, organism and result path are required. The CDF path, CDF package, chip
		// type and normalization are optional, and normalization is limited to 0 or 1.
		input.setStringParam(DIR_NAME, 0, 1000, true);
		
		input.setStringParam(ORG_NAME_INPUT, 0, 1000, true);
		
		input.setStringParam(CDF_FILE_PATH, 0, 1000, false);
		
		input.setStringParam(CDF_R_PACKAGE, 0, 1000, false);
		
		input.setStringParam(RES_FILE_NAME, 0, 1000, true);
		
		input.setGeneralParam(CHIP_TYPE_INPUT,false);
		
		input.setIntegerParam(NORM_TYPE_INPUT, 0,1,false);
	}
	
	private boolean readChipNamesFile()
	{
		
		// The file is read from the working directory; a parse failure stops input extraction with
		// the reader's message.
		String chipNamesTableFile = "./chipNames.txt";
		
		TableReader reader = new TableReader (chipNamesTableFile);
		
		if (reader.parseData())
		{
			this.chipNamesMap = reader.getData();
			return true;
		}
		
		this.errMsg = reader.getMsg();
		
		return false;
	}
	
		
	protected boolean extractInput() 
	{
		if (!super.extractInput()) return false;
		
		// Chip names are read first so the chip-type check below can look up the organism's chip
		// name.
		if(!readChipNamesFile()) return false;		
		
		this.inputDirPath = input.getStrVal(DIR_NAME);
		
		File path = new File(this.inputDirPath);
		if (!path.exists())
		{
			this.errMsg = "Cannot find path " + inputDirPath;
			return false;
		}
		
		this.resFilePath = input.getStrVal(RES_FILE_NAME);
		
		if (input.containsField(PreprocCelFilesOp.NORM_TYPE_INPUT))
		{
			// When the field is absent, the default Constants.RMA stays in place.
			this.normMethod = input.getIntVal(PreprocCelFilesOp.NORM_TYPE_INPUT);
		}
		
		if(input.containsField(PreprocCelFilesOp.CHIP_TYPE_INPUT))
		{
			Object val = input.getVal(PreprocCelFilesOp.CHIP_TYPE_INPUT);
			if (!(val instanceof ChipType))
			{
				this.errMsg = "Invalid input value in field " + PreprocCelFilesOp.CHIP_TYPE_INPUT;
				return false;
			}
			
			this.chipType = (ChipType)val;
			//We got an input for the chip type so now we need to check that
			//we support the organism for this chip type
			String orgName = (String) input.getVal(ORG_NAME_INPUT);
			if (this.chipNamesMap != null)
			{
				// A missing map entry leaves chipName null. That is accepted for 3' chips, whose
				// path never uses chipName.
				this.chipName = this.chipNamesMap.get(orgName, this.chipType.toString());
			}
			if((this.chipName == null) && !this.chipType.equals(ChipType._3PRIME_GE_CHIP))
			{
				this.errMsg = "This operation is not supported for " + this.chipType.toString() + " chips of " + orgName; 
				return false;
			}
		}
		
		// A CDF file path takes precedence. An R CDF package is used only without it and forces
		// the 3' chip type; with neither, only 3' chips pass.
		if (input.containsField(PreprocCelFilesOp.CDF_FILE_PATH))
		{
			this.cdfFilePath = input.getStrVal(PreprocCelFilesOp.CDF_FILE_PATH);
		}
		else
		{
			if (input.containsField(PreprocCelFilesOp.CDF_R_PACKAGE))
			{
				this.cdfRPackage = input.getStrVal(PreprocCelFilesOp.CDF_R_PACKAGE);
				//Using R packages can be save to be done only when 
				//you are uploading a cel file
				//so if you got this field just set the chip type to 3' and thats it :)
				if(!this.chipType.equals(PreprocCelFilesOp.ChipType._3PRIME_GE_CHIP))
				{
					this.chipType = PreprocCelFilesOp.ChipType._3PRIME_GE_CHIP;
				}
			}
			else
			{
				if(!this.chipType.equals(PreprocCelFilesOp.ChipType._3PRIME_GE_CHIP))
				{
					this.errMsg = "Missing cdf file path or R package.";
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * write the parameter file required for the R script
	 */
	private boolean writeParamFile(String runEnvPath) 
	{
		// 3' chips get celPreprocParameters.txt in the run directory; other chips get
		// aromaParameters.txt in the tmpR folder that buildBaseDir created.
		boolean useAroma = !chipType.equals(ChipType._3PRIME_GE_CHIP);
		String paramFilePath;
		if (!useAroma)
		{
			paramFilePath = runEnvPath + File.separator + "celPreprocParameters.txt";
		}
		else
		{
			paramFilePath = this.tmpInputDirPath + File.separator + "aromaParameters.txt";
		}			
		try
		{
			File paramFile = new File(paramFilePath);
			
			FileWriter out = new FileWriter(paramFile);
			if(useAroma)
			{
				out.write("\"location of cdf file\"\t" + this.tmpCdfDirPath + "\n");
				// cdfFilePath is non-null here, because buildBaseDir returns false without it.
				String cdfFileName = (new File(this.cdfFilePath)).getName();
				out.write("\"name of cdf file\"\t" + cdfFileName + "\n");
				String expName = "exp";
				out.write("\"name of experiment folder\"\t" + expName + "\n");
				out.write("\"path of results file\"\tunlikelyNameForRes.txt \n");
				
			}
			else
			{
				String normMethodStr = "rma";
				// Any normalization value other than Constants.GC_RMA writes rma.
				if (this.normMethod==Constants.GC_RMA) normMethodStr = "gcrma";
				out.write("NORMALIZATION(rma/gcrma)\t" + normMethodStr + "\n");				
				
				String useCDFPackageStr = "F";
				if (this.cdfRPackage != null) useCDFPackageStr = "T";
				out.write("USE_CDF_PACKAGE\t" + useCDFPackageStr + "\n");
				
				if (this.cdfRPackage != null)
				{
					// remove counter part cdf suffix
					// for example: if input was MoEx-1_0-st-v1cdf 
					// we remove the cdf suffix
					if (this.normMethod == Constants.GC_RMA && (cdfRPackage.endsWith("cdf"))) {
						// The shortened name is stored back into the field, not just written to
						// the file.
						cdfRPackage = cdfRPackage.substring(0, cdfRPackage.length()-3);
					}
					out.write("CDF_PACKAGE_NAME\t" + cdfRPackage + "\n");
				}				
			}
			out.flush();
			out.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.errMsg = " Failed writing paraeters file ";
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see expander.Operation#getName()
	 */
	public String getName() 
	{
		return "Cel files preprocessing";
	}
}
