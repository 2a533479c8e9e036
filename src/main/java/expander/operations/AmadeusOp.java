/*
 * Runs an external motif enrichment tool once per gene set and gathers its findings into one
 * enrichment solution. extractInput checks the file paths, analysis range, sequence type and motif
 * length. doYourThing then patches the fixed parameter list and writes it, with the background
 * set, into the tool's directory. For each set it rewrites the set file, runs a command script
 * there and waits for it to finish. After each run, readOutputFile loads per-motif target genes
 * into the shared hits list through readHitsFile, then parses motif records from the result file
 * and attaches each motif's genes.
 */
package expander.operations;

import edu.tau.compbio.algorithm.PromoterAnalAlgo;
import edu.tau.compbio.ds.MotifEnrichmentResults;
import edu.tau.compbio.io.ArrayFileWriter;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.util.CollectionUtil;
import edu.tau.compbio.util.GeneSetsWriter;
import edu.tau.compbio.util.StringOps;

import expander.ds.EnrichmentSol;
import expander.ds.MainData;
import expander.util.Constants;
import expander.util.SerialNumberGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A wrapper for the external Amadeus motif enrichment analysis.
 * This operation writes a background set file and, for each gene group,
 * a gene-groups file, then runs the external analysis process on it.
 */
public class AmadeusOp extends GeneSetsOp
{
	// parameters
	public static final String MOTIFS_FILE_INPUT = "Known motifs DB";
	public static final String SEQS_FILE_INPUT = "Sequences file";
	public static final String START_POS_INPUT = "From position";
	public static final String END_POS_INPUT = "To position";
	public static final String SEQ_TYPE_INPUT = "Sequence type";
	public static final String MOTIF_LENGTH_INPUT = "Motif length";
	// local constants
	private static final String GENE_SETS_FILE_NAME = "GeneSets.txt";
	private static final String BG_SET_FILE_NAME = "BgSet.txt";
	private static final String RES_FILE_NAME = "MotifAnalRes.txt";
	private static final String AMADEUS_JAR_LOC = "./AmadeusPBM_v1.0/";
	
	public static final int PROMOTERS = 0;
	public static final int TP_UTRS = 1;

	/**
	 * One occurrence of a motif in a gene, with its position and strand. It does not override
	 * equals or hashCode, so a HashSet keeps two hits with identical fields as separate entries.
	 */
	public class MotifHit
	{
		public static final int MINUS_STRAND = -1;
		public static final int PLUS_STRAND = 1;

		int pos;
		int strend;
		String geneID;

		public MotifHit(String inGeneID, int inStrend, int inPos)
		{
			pos = inPos;
			strend = inStrend;
			geneID = inGeneID;
		}
	}

	// class members
	public static final String[] SEQS_TYPE = {"Promoters", "3' UTRs"};
	private int fromPos;
	private int toPos;
	private int seqsType;
	private int motifLength;
	/**
	 * Hit sets indexed by motif number minus one. Each readHitsFile call rebuilds this list, and
	 * readOutputFile reads it to map a motif to its genes.
	 */
	private ArrayList<HashSet<MotifHit>> hits;
	// paths to input files
	private String motifsFilePath;
	private String seqsFilePath;
	// temp parameters array, fixed in length
	private String[] params = {	"analyzeModules=0",
								"dataType=0",
								"seqType=0",
								"fromRegion=4",
								"fromPos=-1000",
								"toRegion=4",
								"toPos=200",
								"alignBySide=0",
								"maxSeqLen=1201",
								"strand=BOTH",
								"minEffLen=1",
								"motifLen=10",
								"minTargetCoverage=1",
								"maxMotifKmers=60",
								"minOverlapRatio=0.05",
								"seqRedChunkLen=100",
								"maskFrom=13",
								"maskTo=14",
								"nBootstrapSets=0",
								"runMode=0",
								"scores=0",
								"enrichmentScorePolicy=0",
								"enrichmentType=0",
								"nLenBins=3",
								"nGcBins=3",
								"setType=1",
								"locScorePolicy=2",
								"nBins=10",
								"scoresWeights=1",
								"moduleEnrichmentScorePolicy=1",
								"moduleEnrichmentSide=0",
								"moduleMaxDistance=1201",
								"moduleMaxSize=2",
								"moduleChildMaxBgCover=0.25",
								"moduleChildMinTarCover=0.01",
								"moduleChildMaxPval=1.0E-11",
								"moduleMaxSuggs=20",
								"phases=0,1,3,4,5",
								"maxErrors=1",
								"transfacFile=data/TFs/transfac.dat",
								"maxEntropy=1.0",
								"maxPval=1.0E-11",
								"pwmMinTarCoverage=0.01",
								"pwmMaxBgCoverage=0.25",
								"mismatchMaxBgCoverage=0.25",
								"mergeMaxIterSuggs=1800",
								"mergeInnerRedDistTh=0.13",
								"mergeRedDistOffset=2",
								"mergeRedDistTh=0.15",
								"mergeMaxBgCoverage=0.25",
								"mismatchPolicy=ACCURATE_GREEDY",
								"pwmModel=0",
								"maxSuggs=3600,1200,300,5,5",
								"organisms=Human",
								"prFiles=masked_promoters.all.txt",
								"bgFiles=BG.txt",
								"tsFiles=geneSets.txt"
	};

	public AmadeusOp(MainData inStore)
	{
		super(inStore, true);
	}

	/** we just need to specify what to read **/
	protected void defineInputConstraints()
	{
		super.defineInputConstraints();
		// Every input is required. The sequence type is limited to 0 or 1 so it can index
		// SEQS_TYPE, and the motif length to 6 through 12.
		input.setStringParam(MOTIFS_FILE_INPUT, 1, 1000, true);
		input.setIntegerParam(START_POS_INPUT, -100000, 100000, true);
		input.setIntegerParam(END_POS_INPUT, -100000, 100000, true);
		input.setStringParam(SEQS_FILE_INPUT, 1, 1000, true);
		input.setIntegerParam(SEQ_TYPE_INPUT, 0, 1, true);
		input.setIntegerParam(MOTIF_LENGTH_INPUT, 6, 12, true);
	}

	/**
	 * Error message is sent from base-class.
	 * @return true if was successful
	 */
	protected boolean extractInput()
	{
	    // call parent function to extract background set and geneSets
	    if (!super.extractInput())
	    {
	        return false;
	    }        
	    
		motifsFilePath = input.getStrVal(MOTIFS_FILE_INPUT);
		File mf = new File(motifsFilePath);
		if(!mf.exists())
		{
		   this.errMsg = "File was not found in the specified path." +  motifsFilePath;
		   return false;
		}
		else
		{
		    // The absolute form of a relative input keeps its dot segment, e.g. "./db/x.dat" under
		    // working directory /w becomes "/w/./db/x.dat", and stripping "./" (or ".\\") gives
		    // "/w/db/x.dat". An absolute path still points at the file when the tool runs in its
		    // own working directory.
		    motifsFilePath = mf.getAbsoluteFile().getAbsolutePath();
		    motifsFilePath = motifsFilePath.replace(".\\","");
		    motifsFilePath = motifsFilePath.replace("./","");
		}
		fromPos = input.getIntVal(START_POS_INPUT);
		toPos = input.getIntVal(END_POS_INPUT);
		// An empty or reversed range is rejected: from -1000 to 200 passes, 200 to 200 fails.
		if (fromPos >= toPos)
		{
			this.errMsg = "illegal analysis range: " + fromPos + " - " + toPos;
			return false;
		}
		seqsFilePath = input.getStrVal(SEQS_FILE_INPUT);
		File sf = new File(seqsFilePath);
		if(!new File(seqsFilePath).exists())
		{
			this.errMsg = "Cannot find path " + seqsFilePath;
			return false;
		}
		else
		{
		    // Same normalisation as the motifs path.
		    seqsFilePath = sf.getAbsoluteFile().getAbsolutePath();
		    seqsFilePath = seqsFilePath.replace(".\\","");
		    seqsFilePath = seqsFilePath.replace("./","");
		}

		seqsType = input.getIntVal(SEQ_TYPE_INPUT);
		motifLength = input.getIntVal(MOTIF_LENGTH_INPUT);

		return true;
	}

	/** Returns name of algorithm **/
	public String getName()
	{
		return "Amadeus motif Enrich.";
	}

	/**
	 * @return the name
	 */
	protected String getSolName()
	{
		// Serial numbers are kept per gene-sets name, so repeated runs on one collection get
		// increasing suffixes while another collection keeps its own count.
		SerialNumberGenerator sng = store.getSerialNumberGenerator(geneSets.getName() + "Amadeus motif Enrich.");
		return geneSets.getName() + " " + "Amadeus motif Enrich." + sng.getNextNumber();
	}
	
	/**
	 * Returns true if everything is ok
	 * @return true if everything ok
	 */
	public boolean doYourThing()
	{
		// first call parent
		if (!super.doYourThing())
		{
			return false;
		}
		new PromoterAnalAlgo("./");
		cancelled = super.getCancelledFlag();
		this.outStreamListeners.size();
		// write params file
		for(int i = 0; i < params.length; i++)
		{
			// Keys are matched by prefix including "=", so "fromPos=" leaves "fromRegion=" alone
			// and "maxPval=" leaves "moduleChildMaxPval=" alone. Both p-value limits take the user
			// threshold, and the file keys point at the sequence file and at the names written
			// below. Keys not matched keep their default values.
			if(params[i].startsWith("fromPos="))
	        {
				params[i] = "fromPos=" + fromPos;
	        }
			else if(params[i].startsWith("toPos="))
			{
				params[i] = "toPos=" + toPos;
			}
			else if(params[i].startsWith("seqType="))
			{
				params[i] = "seqType=" + seqsType;
			}
			else if(params[i].startsWith("motifLen="))
			{
				params[i] = "motifLen=" + motifLength;
			}	
			else if(params[i].startsWith("transfacFile="))
			{
				params[i] = "transfacFile=" + motifsFilePath;
			}
			if(params[i].startsWith("organisms="))
			{
                params[i] = "organisms=" + this.store.getOrgInfo().getName();
			}
			else
			if(params[i].startsWith("prFiles="))
			{
				params[i] = "prFiles=" + this.seqsFilePath;
			}
			else 
			if(params[i].startsWith("bgFiles="))
			{
				params[i] = 	"bgFiles=" + BG_SET_FILE_NAME;
			}
			else 
			if(params[i].startsWith("tsFiles="))
			{
				params[i] = 	"tsFiles=" + GENE_SETS_FILE_NAME;
			}
			else 
			if(params[i].startsWith("maxPval="))
			{
				params[i] = 	"maxPval=" + this.threshPVal;
			}
			else 
			if(params[i].startsWith("moduleChildMaxPval="))
			{
				params[i] = 	"moduleChildMaxPval=" + this.threshPVal;
			}

		}
		ArrayFileWriter writer = new ArrayFileWriter();
		// The params, background and gene set files all go into the tool's directory, because the
		// script is started with that directory as its working directory.
		if (!writer.write(AMADEUS_JAR_LOC + "/params.txt", params))
		{
			this.errMsg = "Failed writing parameters into file";
			return false;
		}
		// write the background set file
		if (!writeBgSet(AMADEUS_JAR_LOC + BG_SET_FILE_NAME))
		{
			this.errMsg = "Failed writing background set into file";
			return false;
		}
		GeneSetsWriter sWriter = new GeneSetsWriter();
		int numOfSets = this.geneSets.countSets();
		Runtime run = Runtime.getRuntime();
		ArrayList<EnrichmentResult> resList = new ArrayList<EnrichmentResult>();
		String outFileName = RES_FILE_NAME;
		// Registered once before the loop; every run writes to this same name, which is read right
		// after that run.
		this.tempFileNames.add(outFileName);
		Process prcs = null;
		// Sets are handled one at a time: the set file is overwritten with set i, the tool is run,
		// and its output is read before the next set, because all runs share the same file names.
		for(int i = 0; i < numOfSets; i++)
		{
			if (!sWriter.writeSet(AMADEUS_JAR_LOC + GENE_SETS_FILE_NAME, this.geneSets, Integer.toString(i), false))
			{
				this.errMsg = "Failed writing gene groups into file";
				return false;
			}
			// build the analysis process
			String [] cmdArr = {"cmd", "/c", "viaExpander.bat"  };
			Arrays.asList(cmdArr);
			File dir = new File(AMADEUS_JAR_LOC);
			ProcessBuilder pb = new ProcessBuilder(cmdArr);
			pb.directory(dir);
			try
			{
				prcs = pb.start();
				System.out.println("generated prom analysis process");
				// waitFor blocks until the script exits. A nonzero exit code, or any exception
				// while starting or waiting, ends the whole operation with no solution.
				int res = prcs.waitFor();
				if (res != 0)
				{
					System.out.println("Amadeus process failed");
					this.errMsg = "Amadeus process failed ";
					return false;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				this.errMsg = "Amadeus process failed " + e.getMessage() + " \nPlease make sure that sequence file is in the correct format";
				return false;
			}
			// Cancellation is checked only between runs, after the current process has finished.
			if (this.cancelled.getValue())
			{
				this.errMsg = "Operation cancelled";
				super.deleteTmpFiles();
				return false;
			}
			fireOutStreamText("Reading output file");
			if (!this.readOutputFile(AMADEUS_JAR_LOC + outFileName, resList))
			{
				this.errMsg = "Failed reading output file";
				return false;
			}
		}
		// resList holds one entry per gene set, in set order.
		String[] motifs = extractMotifNames(resList);
        // build solution
        ArrayList<String> info = this.getInfo();
        this.sol = new EnrichmentSol(getSolName(), info, input, Constants.AMADEUS_SOL, motifs,
                                     resList, geneSets);
		
		return true;
	}
	
	/**
	 * Reads the tool's target list, one tab-separated hit per line, skipping lines with a
	 * tab-delimited "Bg" field. It uses the motif number, gene id and position: a position field
	 * "152(-)" becomes 152 on the minus strand, and any field without "(-)" counts as plus. Any
	 * parse error or missing field fails the whole read.
	 */
	private boolean readHitsFile(String inFileName)
	{
		hits = new ArrayList<HashSet<MotifHit>>();
		FileReader fis = null;
		BufferedReader bfr = null;
		try
		{
			fis = new FileReader(inFileName);
			bfr = new BufferedReader(fis);
			String nextLine;
			final String tab = "\t";
			final String opBrck = "(";
			final String minusStrandStr = "(-)";
			while ((nextLine = bfr.readLine()) != null)
			{
				if (nextLine.contains(tab + "Bg" + tab))
				{
					continue;
				}
				StringTokenizer sTok = new StringTokenizer(nextLine, tab);
				sTok.nextToken(); // name
				int motif = Integer.parseInt(sTok.nextToken());
				String geneID = sTok.nextToken();
				sTok.nextToken(); // chromosome
				sTok.nextToken(); // exon (if exists)
				sTok.nextToken(); // window
				String hitPos = sTok.nextToken();
				int strand = MotifHit.PLUS_STRAND;
				if (hitPos.contains(minusStrandStr))
				{
					strand = MotifHit.MINUS_STRAND;
				}
				hitPos = hitPos.substring(0, hitPos.indexOf(opBrck));
				MotifHit nextHit = new MotifHit(geneID, strand, Integer.parseInt(hitPos));
				HashSet<MotifHit> mHits = null;
				// A hit joins the last set when its motif number does not exceed the count of sets
				// so far; otherwise a new set is appended. With lines ordered by motif, motif 1
				// fills set 0 and the first motif 2 line opens set 1.
				int motifNum = hits.size();
				// add hit to relevant position in array
				if (motif <= motifNum)
				{
					mHits = hits.get(motifNum - 1);
				}
				else
				{
					mHits = new HashSet<MotifHit>();
					hits.add(mHits);
				}
				mHits.add(nextHit);
			}
			bfr.close();
			fis.close();

			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			this.errMsg = "Failed reading hits file " + e.getMessage();
		}
		return false;
	}

    /**
     * Loads the hits of the latest run, then parses the result file into a single
     * MotifEnrichmentResults that is appended to resList, so all motifs of one run share one
     * entry.
     */
    private boolean readOutputFile(String inFileName, ArrayList<EnrichmentResult> resList)
	{
		if (!this.readHitsFile(AMADEUS_JAR_LOC + "Amadeus_targets_org0.txt"))
		{
			this.errMsg = "Failed reading hits file";
			return false;
		}
		FileReader fis = null;
		BufferedReader bfr = null;
		try
		{
			fis = new FileReader(inFileName);
			bfr = new BufferedReader(fis);
			String nextLine;
			int line = 0;
			// Phase headers are counted, and motif records are read only after the fifth header,
			// so motif listings from earlier phases are ignored.
			int phase = 0;
			MotifEnrichmentResults newRes = new MotifEnrichmentResults();
			while ((nextLine = bfr.readLine()) != null)
			{

				if (nextLine.contains("----> Working on phase #"))
				{
					phase++;
				}
				if (phase < 5)
				{
					// out of range
					continue;
				}
				if (!nextLine.startsWith("MOTIF #"))
				{
					continue;
				}
				// For a header "MOTIF #3: <Consensus=ACGTG;..." the name is "MOTIF #3". The
				// consensus is the text between "<Consensus=" (11 characters, hence +11) and the
				// first semicolon, here "ACGTG".
				String motifName = nextLine.substring(0, nextLine.indexOf(":"));
				int startPos = nextLine.indexOf("<Consensus=") + 11;
				int endPos = nextLine.indexOf(";");
				int debug = 0;
				if (startPos < 0 || endPos < startPos)
				{
					debug = 1;
				}
				String seq = nextLine.substring(nextLine.indexOf("<Consensus=") + 11, nextLine.indexOf(";"));
				// skip consensus sequences
				nextLine = bfr.readLine();
				// skip ratio-to-expected values
				nextLine = bfr.readLine();
				// A frequencies line
				nextLine = bfr.readLine();
				// Four frequency lines follow in A, C, G, T order. Each is split on "|" and its
				// first and last pieces are dropped, so a line that splits into 12 pieces gives 10
				// values taken from pieces 1 to 10.
				String[] spltLine = StringOps.split(nextLine, "|");
				float[] aFreqs = new float[spltLine.length - 2];
				float[] cFreqs;
				float[] tFreqs;
				float[] gFreqs;
				for (int i = 1; i < aFreqs.length + 1; i++)
				{
					aFreqs[i - 1] = Float.parseFloat(spltLine[i].trim());
				}
				nextLine = bfr.readLine();
				spltLine = StringOps.split(nextLine, "|");
				cFreqs = new float[spltLine.length - 2];
				for (int i = 1; i < cFreqs.length + 1; i++)
				{
					cFreqs[i - 1] = Float.parseFloat(spltLine[i]);
				}
				nextLine = bfr.readLine();
				spltLine = StringOps.split(nextLine, "|");
				gFreqs = new float[spltLine.length - 2];
				for (int i = 1; i < gFreqs.length + 1; i++)
				{
					gFreqs[i - 1] = Float.parseFloat(spltLine[i]);
				}
				nextLine = bfr.readLine();
				spltLine = StringOps.split(nextLine, "|");
				tFreqs = new float[spltLine.length - 2];
				for (int i = 1; i < tFreqs.length + 1; i++)
				{
					tFreqs[i - 1] = Float.parseFloat(spltLine[i]);
				}

				// Lines are skipped up to the total p-value line, and its first 15 characters are
				// dropped before parsing. The next line gives the enrichment factor: the text
				// after "Factor=" (7 characters) up to the next space.
				while (!nextLine.startsWith("Total p-value"))
				{
					nextLine = bfr.readLine();
				}

				float pval = Float.parseFloat(nextLine.substring(15));
				nextLine = bfr.readLine();
				String enrchFactorStr = nextLine.substring(nextLine.indexOf("Factor=") + 7);
				enrchFactorStr = enrchFactorStr.substring(0, enrchFactorStr.indexOf(" "));
				float enrchFactor = Float.parseFloat(enrchFactorStr);

				HashSet<String> geneIds = new HashSet<String>();
				// "MOTIF #3".substring(7) is "3", so motif 3 takes its genes from hits index 2.
				// Each gene id is kept once, even when it has several hits.
				int motifNum = Integer.parseInt(motifName.substring(7));
				HashSet<MotifHit> mHits = this.hits.get(motifNum - 1);
				for (MotifHit hit : mHits)
				{
					geneIds.add(hit.geneID);
				}
				newRes.addEnrichment(seq, aFreqs, cFreqs, gFreqs, tFreqs, pval, enrchFactor, geneIds);
			}
			((ArrayList) resList).add(newRes);

			bfr.close();
			fis.close();
			int done = 1;

			return true;
		}
		catch(Exception e)
		{
			this.errMsg = "Failed reading output file " + e.getMessage();
			e.printStackTrace();
		}

		return false;
	}

    /**
     * Union of category names across all results; the array order follows HashSet iteration and is
     * not sorted.
     */
    private String[] extractMotifNames(ArrayList<EnrichmentResult> resList)
    {
        Set<String> tmpRes = new HashSet<String>();
        for (EnrichmentResult enr : resList)
        {
            AbstractList<String> cats = enr.getCategories();
            tmpRes = CollectionUtil.getUnion(cats, tmpRes);
        }
        String[] res = new String[tmpRes.size()];
        int i = 0;
        for (String next : tmpRes)
        {
            res[i++] = next;
        }
        return res;
    }
    
	/** 
	 * returns a list of textual info strings regarding the parameters which were used to initiate
	 * this algorithm
	 **/
	public ArrayList getInfo()
	{
	    // Parent info comes first, then this operation's inputs. The sequence type is shown by
	    // name: "Promoters" for 0, "3' UTRs" for 1.
	    ArrayList<String> res = super.getInfo();
		res.add(this.MOTIFS_FILE_INPUT + ": " + this.motifsFilePath);
		res.add(this.MOTIF_LENGTH_INPUT + ": " + this.motifLength);
	    res.add(this.SEQS_FILE_INPUT + ": " + this.seqsFilePath);
		res.add(this.SEQ_TYPE_INPUT + ": " + this.SEQS_TYPE[seqsType]);
		res.add(this.START_POS_INPUT + ": " + this.fromPos);
		res.add(this.END_POS_INPUT + ": " + this.toPos);
		
		return res;
	}
	
    /**
     * Writes each background element's toString on its own line. Any write failure sets errMsg and
     * returns false.
     */
    protected boolean writeBgSet(String inFileName)
    {
        try
        {
	            File res = new File(inFileName);
	            FileWriter out = new FileWriter(res);
	        int debug = bgSet.size();
	        for(Iterator iter = this.bgSet.iterator(); iter.hasNext(); )
	        {
	            Object next = iter.next();
	            out.write(next.toString() + "\n");
	        }
	        out.flush();
	        out.close();
	        return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.errMsg = "Failed writing background set " + e.getMessage();
        }
        return false;
    }

}
