/*
 * Downloads and prepares genome data for one organism under ./organisms/<org>/refGenome/<ref>/.
 * doYourThing takes one of two paths chosen by isFetchSeq. The sequence path reads a checksum
 * listing, picks the chromosome FASTA archives, and starts one worker thread per chromosome that
 * downloads, unzips and converts its file to 2bit, with an observer thread waiting on all of them.
 * The annotation path downloads up to five gzip tables and rewrites them into chromInfo.txt,
 * conversion.txt and positions.txt. Workers and the main thread share the inherited cancelled flag
 * and errMsg, and extractInput must succeed before doYourThing because it sets orgName.
 */
package expander.operations;

import edu.tau.compbio.chipseq.chipSeqUtils;
import edu.tau.compbio.chipseq.convertFaToTwoBit;
import edu.tau.compbio.util.AlgoOutputHandler;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.URLHandler;

import expander.ds.MainData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class OrgChipSeqDataDownloadOp extends ExpanderOp {
	public static final String ORG_NAME_INPUT = "Organism Name";
	public static final String REF_GENOME_INPUT = "Reference Genome";
	public static final double ZIP_TO_UNZIP_FACTOR = 3.2; //constant factor of zip to unzip file size

	/**
	 * Set only by extractInput, not by the constructor; both paths of doYourThing build directory
	 * names from it, so it must be non-null before doYourThing runs.
	 */
	private String orgName;
	private String refGenome;
	/**
	 * Selects the repeat-masked variant: the 2bitMask folder, the dna_rm archives, the smaller
	 * space estimate, and the mask flag passed to the 2bit converter.
	 */
	private boolean useMask = false;
	private boolean isFetchSeq = false;
	/**
	 * Release text spliced into the genome URL after the first hyphen when building the sequence
	 * download prefix.
	 */
	private String ensemRelease;
	
	/******************************************************************/
	public OrgChipSeqDataDownloadOp(MainData inStore, String refGenome, String ensemRelease, boolean useMask, boolean isFetchSeq) {
		super(inStore, true);
		this.refGenome = refGenome;
		this.useMask = useMask;
		this.isFetchSeq = isFetchSeq;
		this.ensemRelease = ensemRelease;
	}

	protected void defineInputConstraints() {
		super.defineInputConstraints();
		input.setStringParam(ORG_NAME_INPUT, 1, 1000, true);
	}

	protected boolean extractInput() {
		if(!super.extractInput()) {
			return false;
		}
		orgName = input.getStrVal(ORG_NAME_INPUT)
;
		return true;
	}
	
	/**
	 * Reads the whitespace-separated listing at the URL, where each line is a name followed by a
	 * size, and returns the size on the last line whose first token equals inFileName. Returns -1
	 * when no line matches or on any exception, including a blank line or a line with only one
	 * token.
	 */
	private int getFileSize(String inSizesFileUrl, String inFileName) {
		try {
			URL url;
			url = new URL(inSizesFileUrl);
			int res = -1;
			InputStream is = url.openStream();
			String fileName;
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String nextLine;
			StringTokenizer strToken;
			while((nextLine = br.readLine()) != null) {
				strToken = new StringTokenizer(nextLine);
				fileName = strToken.nextToken();
				if (!fileName.equals(inFileName)) {
					continue;
				}
				res = Integer.parseInt(strToken.nextToken());
			}
			br.close();
			is.close();
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	// This function generate the following:
	// (i) RefGenome.chromInfo.txt
	public boolean doYourThing() {
		AlgoOutputHandler outputHandler = new AlgoOutputHandler(outStreamListeners);
		// Sequence mode fetches chromosome FASTA archives and converts them to 2bit; the else
		// branch fetches annotation tables instead.
		if(isFetchSeq) {
			//prompt warning msg
			int numOfChrs = chipSeqUtils.numOfchromosmByTaxon(store.getOrgInfo().getOrgID());
			// Size shown in the prompt comes from the fixed per-taxon table in
			// getTotSpaceSizeByTaxon, in MB; a taxon not in the table yields 0.
			int totSpaceNeeded = getTotSpaceSizeByTaxon(store.getOrgInfo().getOrgID());
			String msg = new StringBuilder().append("1) Please make sure you have at least ").append(Integer.toString(totSpaceNeeded)).append(" MB available space\n")
			.append("2) Future use of the same data will not require download and preprocessing again").toString();
			
			int sel = JOptionPane.showConfirmDialog(null, msg, "Warning", JOptionPane.YES_NO_OPTION);
			// Only an explicit No cancels; closing the dialog returns CLOSED_OPTION and the
			// download proceeds.
			if(sel == JOptionPane.NO_OPTION) {
				errMsg = "Operation cancelled";
				return false;
			}
			
			//create download URL prefix
			String genomeURL = store.getOrgInfo().getGenomeDBURL();
			// Keeps the text before the first hyphen, inserts ensemRelease, and keeps everything
			// after "/fasta/". Example: "a/release-90/fasta/b/dna/CHECKSUMS" with release 95 gives
			// "a/release-95/fasta/b/dna/CHECKSUMS".
			String urlBaseDir = genomeURL.split("-")[0]+"-" + ensemRelease+"/fasta/"+ genomeURL.split("/fasta/")[1];
			//create needed directories
			String dnaType = "dna";
			String orgsDirPath = "";
			if(!useMask) {
				orgsDirPath = new StringBuilder().append("./organisms/").append(orgName).append("/refGenome/").append(refGenome).append("/2bit/").toString();
			}
			else {
				orgsDirPath = new StringBuilder().append("./organisms/").append(orgName).append("/refGenome/").append(refGenome).append("/2bitMask/").toString();
				dnaType = "dna_rm";
			}
			File folder = new File(orgsDirPath);
			if (!(folder.exists())) {
				// mkdir creates only the last directory, so the parent
				// ./organisms/<org>/refGenome/<ref>/ has to exist already for the folder to be
				// created.
				folder.mkdir();
			}
			//download the checkSum file that contains the files names for TWO BIT creation
			List<String> files = new ArrayList<String>();
			List<String> chrNames = new ArrayList<String>();
			String filePath = new StringBuilder().append(orgsDirPath).append("checkSum.txt").toString();
			// A checkSum.txt left in the folder is reused instead of being downloaded again; it is
			// deleted once parsed.
			if(!(new File(filePath).exists())) {
				if (!URLHandler.downloadFile(urlBaseDir, filePath, 0, cancelled, null)) {
					if (!cancelled.getValue()) {
						errMsg = new StringBuilder().append("Failed downloading file from ").append(urlBaseDir).toString();
					}
					else {
						errMsg = "Operation cancelled";
					}
					// On a failed checksum download the whole target folder is removed, including
					// any 2bit files from earlier runs.
					deleteFolder(new File(orgsDirPath));
					return false;
				}
			}
			
			// urlBaseDir pointed at the checksum listing itself; cutting at "CHECKSUMS" leaves the
			// directory prefix that the archive names are appended to.
			urlBaseDir = urlBaseDir.split("CHECKSUMS")[0];
			try {
				BufferedReader reader = new BufferedReader(new FileReader(filePath));
			    String line = "";
			    while ((line = reader.readLine()) != null){
			    	//split the checksums file line by tabs or spaces. The third field is the name of a file
			    	String[] lineSplit = line.split("\t| +");
			    	// Splits the third field on the prefix ending in "<dnaType>.chromosome." and
			    	// on ".fa.gz". Example: "Gs.dna.chromosome.12.fa.gz" gives ["", "12"], because
			    	// a leading match keeps an empty first element while the trailing empty one is
			    	// dropped.
			    	String delimiters=".*"+dnaType+"\\.chromosome\\.|\\.fa\\.gz";
			    	String [] chrSplit=lineSplit[2].split(delimiters);
			    	// Names without the chromosome pattern, such as toplevel or nonchromosomal
			    	// archives, give one element and are skipped.
			    	if(chrSplit.length!=2)
			    		continue;
			    	String chr = chrSplit[1];
			    	//Note: trace/mitochondrial files are not added to the chromosome fa/2bit files
					delimiters="[1-9]*0*|[XYZW]|[23][LR]|I{1,3}|I{0,1}X*I*V*I{0,3}";
			    	// Keeps numeric, X/Y/Z/W, 2L/3R-style and Roman-numeral names. Example: "12"
			    	// and "IV" pass, while "MT" matches no alternative and is skipped.
			    	if(!chr.matches(delimiters))
			    		continue;
			    	// files and chrNames are filled in step, so index i in both lists describes
			    	// the same archive.
			    	files.add(new StringBuilder().append(urlBaseDir).append(lineSplit[2]).toString());
			    	chrNames.add(chr);
			    }
				reader.close();
			} catch (IOException  e) {e.printStackTrace();} 
			//delete file
			new File(filePath).delete();
			
			//downloads and conversions run in parallel
			List<downloadAndConversionThread> threads = new ArrayList<downloadAndConversionThread>();
			for(int i=0;i<files.size();i++) {
				String fileName = new StringBuilder().append("chr").append(chrNames.get(i)).append(".fa.gz").toString();
				String url = files.get(i);
				filePath = new StringBuilder().append(orgsDirPath).append(fileName).toString();
				// threadNum is the list size before the add, which equals i, so the threads get 0,
				// 1, 2 and so on and use it to stagger their start.
				downloadAndConversionThread dwThread = new downloadAndConversionThread(url,filePath,fileName,orgsDirPath,outputHandler,new convertFaToTwoBit(), threads.size());
				dwThread.start();
				threads.add(dwThread);
			}
			//Observer
			observerThread observer = new observerThread(threads);
			observer.start();
			try {
				// The main thread blocks here until the observer has seen every worker finish or
				// the operation has been cancelled.
				observer.join();
			} catch (InterruptedException e) {
				for(downloadAndConversionThread thEnd:threads){
					thEnd.interrupt();
				}
				errMsg = "Operation cancelled";
				return false;
			}
			// After cancellation the partly built folder is deleted, and errMsg keeps whatever a
			// worker or the observer wrote.
			if(cancelled.getValue()) {
				deleteFolder(new File(orgsDirPath));
				return false;
			}
			// A single failed chromosome discards the whole folder, so a later run finds no
			// partial 2bit set.
			for(downloadAndConversionThread th:threads) {
				if(th.failed) {
					deleteFolder(new File(orgsDirPath));
					return false;
				}
			}
		}
		else {
			List<String> urls = new ArrayList<String>();
			// The annotation string must hold six "$"-separated fields: a base URL with a "#"
			// placeholder, then the gene-position, id-mapper, chromInfo, cytoBand and
			// known-canonical table names.
			String[] genomeAnnotUrls = store.getOrgInfo(orgName).getGenomeAnnotURL().split("\\$",6);
			// The reference genome replaces the "#". Example: base "h/#/db/" with refGenome g1
			// gives "h/g1/db/"; the base needs text after the "#", otherwise index 1 is out of
			// range.
			String urlBaseDir = new StringBuilder().append(genomeAnnotUrls[0].split("#")[0]).append(refGenome).append(genomeAnnotUrls[0].split("#")[1]).toString();
			String genesPosUrl = new StringBuilder().append(urlBaseDir).append(genomeAnnotUrls[1]).append(".txt.gz").toString();
			String idMapper = new StringBuilder().append(urlBaseDir).append(genomeAnnotUrls[2]).append(".txt.gz").toString();
			String chromInfo = new StringBuilder().append(urlBaseDir).append(genomeAnnotUrls[3]).append(".txt.gz").toString();
			String cytoBand = new StringBuilder().append(urlBaseDir).append(genomeAnnotUrls[4]).append(".txt.gz").toString();
			String konwnCanonical = new StringBuilder().append(urlBaseDir).append(genomeAnnotUrls[5]).append(".txt.gz").toString();
			// An empty table name turns its URL into "", which the download loop skips; the
			// gene-position table has no such check.
			if(genomeAnnotUrls[4].equals("")) {
				cytoBand = "";
			}
			if(genomeAnnotUrls[3].equals("")) {
				chromInfo = "";
			}
			if(genomeAnnotUrls[2].equals("")) {
				idMapper = "";
			}
			if(genomeAnnotUrls[5].equals("")) {
				konwnCanonical = "";
			}
			int geneType = 1;
			// A gene table whose name contains "ens" switches createNewMapFile to the other column
			// pair.
			if(genomeAnnotUrls[1].contains("ens")) {
				geneType = 2;
			}
			String refDirPath = new StringBuilder().append("./organisms").append(File.separator).append(orgName).append(File.separator).append("refGenome/").append(refGenome).append(File.separator).toString();
			
			urls.add(genesPosUrl);
			urls.add(idMapper);
			urls.add(chromInfo);
			urls.add(cytoBand);
			urls.add(konwnCanonical);
			
			Iterator<String> urlItr = urls.iterator();
			while(urlItr.hasNext()) {
				String url = urlItr.next();
				// Empty URLs stand for tables this organism does not have.
				if(url.equals(""))
					continue;
				String[] splitUrl = url.split("/");
				// The local name is the last path segment of the URL, for example
				// "chromInfo.txt.gz".
				String filePath = new StringBuilder().append(refDirPath).append(splitUrl[splitUrl.length-1]).toString();
				if (!URLHandler.downloadFile(url, filePath, 0, cancelled, null)) {
					if (!cancelled.getValue()) {
						errMsg = new StringBuilder().append("Failed downloading file from ").append(url).toString();
					}
					else {
						errMsg = "Operation cancelled";
					}
					// On failure the whole reference directory is queued for deletion together
					// with the files downloaded so far.
					tempFileNames.add(refDirPath);
					deleteTmpFiles();
					return false;
				}
				// Output path is the download path cut before ".gz". Example:
				// ".../chromInfo.txt.gz" becomes ".../chromInfo.txt", the name
				// createChromInfoWithCentromers reads.
				String decompressToFile = filePath.split(".gz")[0];
				
				// The gene and mapper tables go to fixed temporary names that createPosFile,
				// createNewMapFile and the rename branch below expect.
				if(url.equals(genesPosUrl)) {
					decompressToFile = new StringBuilder().append(refDirPath).append("positionsTmp.txt").toString();
				}
				if(url.equals(idMapper)) {
					decompressToFile = new StringBuilder().append(refDirPath).append("conversionTmp.txt").toString();
				}
				// The .gz archive is queued so that deleteTmpFiles removes it once decompression
				// has finished.
				tempFileNames.add(filePath);
				if(!OutputUtilities.decompressGzipFile(filePath, decompressToFile, cancelled)) {
					if (!cancelled.getValue()) {
						errMsg = new StringBuilder().append("Failed unzipping ").append(filePath).toString();
					}
					else {
						errMsg = "Operation cancelled";
					}
					tempFileNames.add(refDirPath);
					deleteTmpFiles();
					return false;
				}
			}
			//create new chromInfo file with centromers
			createChromInfoWithCentromers(refDirPath);
			//create new conversion file and positions file
			if(!genomeAnnotUrls[2].contains("known")) {
				// Id-mapper tables whose name lacks "known" are reduced to two columns, and the
				// position table loses its first column.
				createNewMapFile(refDirPath, geneType);
				createPosFile(refDirPath);
			}
			else {
				// Otherwise the temporary files are used as they are; conversionTmp.txt may be
				// missing when the mapper table was empty, so it is renamed only if present.
				if(new File(new StringBuilder().append(refDirPath).append("conversionTmp.txt").toString()).exists()) {
					new File(new StringBuilder().append(refDirPath).append("conversionTmp.txt").toString()).renameTo(new File(new StringBuilder().append(refDirPath).append("conversion.txt").toString()));
				}
				new File(new StringBuilder().append(refDirPath).append("positionsTmp.txt").toString()).renameTo(new File(new StringBuilder().append(refDirPath).append("positions.txt").toString()));
			}
			// Removes the downloaded .gz archives queued above; the decompressed outputs stay.
			deleteTmpFiles();
		}
		return true;
	}

	/**
	 * Writes conversion.txt with one "from<TAB>to" pair per row of conversionTmp.txt, then deletes
	 * the temporary file even when an IOException stopped the copy part-way.
	 */
	private void createNewMapFile(String refDirPath, int geneType) {
		String mapFile = new StringBuilder().append(refDirPath).append("conversionTmp.txt").toString();
		String newMapFile = new StringBuilder().append(refDirPath).append("conversion.txt").toString();
		// Default output is column 2 (mrnaAcc) then column 6 (locusLinkId) of each tab-separated
		// refLink row. For type 2 it is column 1 then column 0.
		int from = 2;
		int to = 6;
		if(geneType == 2) {
			from = 1; to = 0;
		}
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(mapFile));
			BufferedWriter out = new BufferedWriter(new FileWriter(newMapFile, false));
		    String line = "";
		    while ((line = reader.readLine()) != null){
		  	  String[] lineSplit=line.split("\t");
		  	  // Example: a row "a\tb\tc\td\te\tf\tg" gives "c\tg" by default and "b\ta" for type
		  	  // 2.
		  	  out.write(new StringBuilder().append(lineSplit[from]).append("\t").append(lineSplit[to]).append("\n").toString());
		    }
		    reader.close();
		    out.close();
		    
		} catch (IOException  e) {e.printStackTrace();}
		new File(mapFile).delete();
	}
	
	/**
	 * Copies positionsTmp.txt to positions.txt without the first tab-separated column, then
	 * deletes the temporary file.
	 */
	private void createPosFile(String refDirPath) {
		String posFile = new StringBuilder().append(refDirPath).append("positionsTmp.txt").toString();
		String newPosFile = new StringBuilder().append(refDirPath).append("positions.txt").toString();
		
		try {
    		BufferedReader reader = new BufferedReader(new FileReader(posFile));
    		BufferedWriter out = new BufferedWriter(new FileWriter(newPosFile,false));
		    String line = "";
		    while ((line = reader.readLine()) != null){
		    	String[] lineSplit=line.split("\t",2);
		    	// Limit 2 splits only at the first tab, so "x\tchr1\t100" is written as
		    	// "chr1\t100" with later tabs kept.
		    	out.write(new StringBuilder().append(lineSplit[1]).append("\n").toString());
		    }
		    reader.close();
		    out.close();
		    
		} catch (IOException  e) {e.printStackTrace();}
		
		new File(posFile).delete();
	}
	
	/**
	 * Rebuilds chromInfo.txt as one "name<TAB>length<TAB>centromere" row per chromosome, in the
	 * order chipSeqUtils indexes them. info holds the [length, centromere] pairs: centromeres come
	 * from the band file, lengths from the old chromInfo.txt, and names are chosen per organism
	 * when writing.
	 */
	private void createChromInfoWithCentromers(String refDirPath) {
    	String chromInfo = new StringBuilder().append(refDirPath).append("chromInfo.txt").toString();
    	String cytoBand = new StringBuilder().append(refDirPath).append("cytoBand.txt").toString();
    	int chrInd = 0;
    	int centInd = 2;
    	int howMantPass = 1;
    	// For s.cerevisiae the band data comes from sgdOther.txt, with the chromosome name in
    	// column 1, the position in column 3, and three lines skipped after each hit.
    	if(orgName.equals("s.cerevisiae")) {
    		cytoBand = new StringBuilder().append(refDirPath).append("sgdOther.txt").toString();
    		chrInd = 1; centInd = 3;
    		howMantPass = 3;
    	}
    	int numOfchrs = chipSeqUtils.numOfchromosmByTaxon(store.getOrgInfo(orgName).getOrgID());
    	
    	List<String[]> info = new ArrayList<String[]>();
    	boolean noCentFalg=false;
    	// Without a band file every chromosome gets "0" as its centromere, and the length is
    	// filled in later.
    	if(!(new File(cytoBand)).exists())
    		noCentFalg=true;
    	
    	for(int i=0;i<numOfchrs;i++) {
    		info.add(new String[2]);
    		if(noCentFalg)
    			info.set(i, new String[]{"0","0"});
    	}
    	
    	if(!noCentFalg) {
    		try {
    			BufferedReader reader = new BufferedReader(new FileReader(cytoBand));
    		    String line = "";
    		    while ((line = reader.readLine()) != null){
    		    	String[] lineSplit = line.split("\t");
    		    	// Only rows whose fifth column is "acen" or contains "CEN" mark a centromere;
    		    	// their start position column is kept.
    		    	if(!lineSplit[4].equals("acen") && !lineSplit[4].contains("CEN")) {
    		    		continue;
    		    	}
    		    	String chr = lineSplit[chrInd];
    		    	String centPos = lineSplit[centInd];
    		    	// Takes the text after the first "r". Example: "chr7" gives "7", which
    		    	// chipSeqUtils turns into a list index.
    		    	String numOrChar = chr.split("r")[1];
    		    	int index = chipSeqUtils.getChrNumByTaxonAndStr(store.getOrgInfo(orgName).getOrgID(), numOfchrs, numOrChar);
    		    	// An unknown chromosome name skips this row and the following one.
    		    	if(index<0){
    		    		reader.readLine();
    		    		continue;
    		    	}
    		    	info.set(index, new String[]{"0",centPos});
    		    	// The lines after a hit are skipped unread, so a centromere spanning
    		    	// consecutive rows is recorded only from its first row.
    		    	for(int k=0;k<howMantPass;k++){
    					reader.readLine();
    		    	}
    		    }
    			reader.close();
    		} catch (IOException  e) {e.printStackTrace();}
    	}
    	try {
			BufferedReader reader = new BufferedReader(new FileReader(chromInfo));
		    String line = "";
		    while ((line = reader.readLine()) != null){
		    	String[] lineSplit = line.split("\t");
		    	String chr = lineSplit[0];
		    	String numOrChar="";
		    	// Names without an "r" are ignored, and chromosomes that chipSeqUtils cannot map
		    	// are dropped.
		    	if(chr.contains("r")) {
		    		numOrChar = chr.split("r")[1];
			    	String chrLength=lineSplit[1];
			    	int index =  chipSeqUtils.getChrNumByTaxonAndStr(store.getOrgInfo(orgName).getOrgID(), numOfchrs, numOrChar);
			    	if(index<0){
			    		continue;
			    	}
			    	info.get(index)[0]=chrLength;
		    	}
		    }
			reader.close();
		} catch (IOException  e) {e.printStackTrace();}
    	
    	try {
    		// Overwrites chromInfo.txt in place; the old content was fully read into info above.
    		BufferedWriter out = new BufferedWriter(new FileWriter(chromInfo,false));
		    int chrNum=1;
		    for(String[] lenAndCen:info) {
		    	// Names follow list position. Example: with 24 entries the rows are chr1 to chr22,
		    	// then chrX and chrY.
		    	if(orgName.equals("human") || orgName.equals("mouse")) {
		    		if(chrNum==numOfchrs)
		    			out.write(new StringBuilder().append("chrY").append("\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else if(chrNum==numOfchrs-1)
		    			out.write(new StringBuilder().append("chrX").append("\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else
		    			out.write(new StringBuilder().append("chr").append(Integer.toString(chrNum)).append("\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    	}
		    	else if(orgName.equals("rat")) {
		    		// Only the last entry is named chrX; the others are numbered.
		    		if(chrNum==numOfchrs)
		    			out.write(new StringBuilder().append("chrX\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else
		    			out.write(new StringBuilder().append("chr").append(Integer.toString(chrNum)).append("\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    	}
		    	else if(orgName.equals("fly")){
		    		// The fly names assume exactly six entries in the order 2L, 2R, 3L, 3R, 4, X;
		    		// any further entries are not written.
		    		if(chrNum==6)
		    			out.write(new StringBuilder().append("chrX\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else if(chrNum==5)
		    			out.write(new StringBuilder().append("chr4\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else if(chrNum==4)
		    			out.write(new StringBuilder().append("chr3R\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else if(chrNum==3)
		    			out.write(new StringBuilder().append("chr3L\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else if(chrNum==2)
		    			out.write(new StringBuilder().append("chr2R\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else if(chrNum==1)
		    			out.write(new StringBuilder().append("chr2L\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    	}
		    	else if(orgName.equals("c.elegans")){
		    		// Roman numerals for all but the last entry, which is chrX. Example: with 6
		    		// entries the rows are chrI to chrV, then chrX.
		    		if(chrNum<numOfchrs)
		    			out.write(new StringBuilder().append("chr").append(chipSeqUtils.RomanNumerals(chrNum)).append("\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else
		    			out.write(new StringBuilder().append("chrX\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    	}
		    	else if(orgName.equals("s.cerevisiae")){
		    		out.write(new StringBuilder().append("chr").append(chipSeqUtils.RomanNumerals(chrNum)).append("\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    	}
		    	else if(orgName.equals("zebrafish")) {
		    		out.write(new StringBuilder().append("chr").append( Integer.toString(chrNum)).append("\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    	}
		    	else if(orgName.equals("chicken")) {
		    		// The last three entries are chrZ, chrW and chr32, counting back from the end;
		    		// an organism name not handled here writes an empty file.
		    		if(chrNum == numOfchrs)
		    			out.write(new StringBuilder().append("chrZ\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else if(chrNum == numOfchrs - 1)
		    			out.write(new StringBuilder().append("chrW\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else if(chrNum == numOfchrs - 2)
		    			out.write(new StringBuilder().append("chr32\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    		else
		    			out.write(new StringBuilder().append("chr").append( Integer.toString(chrNum)).append("\t").append(lenAndCen[0]).append("\t").append(lenAndCen[1]).append("\n").toString());
		    	}
		    	chrNum += 1;
		    }
		    out.close();
		    
		} catch (IOException  e) {e.printStackTrace();}
    	// Removes the band file that was read, which is sgdOther.txt for yeast.
    	new File(cytoBand).delete();
	}
	
	/**
	 * Deletes the folder's contents depth-first, since File.delete removes only empty directories;
	 * a failed deletion is ignored.
	 */
	public void deleteFolder(File folder) {
	    File[] files = folder.listFiles();
	    if(files!=null) { //null if not a directory or on an I/O error
	        for(File f: files) {
	            if(f.isDirectory()) {
	                deleteFolder(f);
	            } else {
	                f.delete();
	            }
	        }
	    }
	    folder.delete();
	}
	
	public String getName() {
		return "Organism Data Downlaod";
	}
	
	/**
	 * Returns the space, in MB, shown in the download prompt for a taxon, with the masked variant
	 * usually smaller; a taxon not listed gives 0.
	 */
	public int getTotSpaceSizeByTaxon(int orgID) {
		if(!useMask) {
			if(orgID==9606)  {
				return 681;
			} else
				if(orgID==10090)  {
					return 610;
				} else
					if(orgID==10116)  {
						return 614;
					} else
						if(orgID==4932)  {
							return 3;
						} else
							if(orgID==7955)  {
								return 323;
							} else
								if(orgID==6239)  {
									return 24;
								} else
									if(orgID==9031)  {
										return 236;
									} else
										if(orgID==7227)  {
											return 29;
										} 
		}
		else {
			if(orgID==9606)  {
				return 367;
			} else
			if(orgID==10090)  {
				return 367;
			} else
				if(orgID==10116)  {
					return 380;
				} else
					if(orgID==4932)  {
						return 3;
					} else
						if(orgID==7955)  {
							return 168;
						} else
							if(orgID==6239)  {
								return 21;
							} else
								if(orgID==9031)  {
									return 218;
								} else
									if(orgID==7227)  {
										return 27;
									}
		}
		return 0;
	}

	
	/**
	 * Worker for one chromosome: it downloads the .fa.gz, unzips it, converts the FASTA to 2bit
	 * next to it, deletes the .fa.gz and .fa, and reports success through outputHandler.
	 */
	class downloadAndConversionThread extends Thread {
		String url, filePath;
		AlgoOutputHandler outputHandler;
		String orgsDirPath, faFile, fileName;
		convertFaToTwoBit con;
		/**
		 * This list shadows the operation's own temporary list, so a worker deletes only its own
		 * archive and FASTA file.
		 */
		List<String> tempFileNames=new ArrayList<String>();
		private int threadNum;
		/**
		 * Read by doYourThing after all workers have finished; any true value makes the whole
		 * operation fail.
		 */
		boolean failed = false;

		downloadAndConversionThread(String url, String filePath,String fileName, String orgsDirPath, AlgoOutputHandler outputHandler, convertFaToTwoBit con, int threadNum) {
			this.url=url;
			this.filePath=filePath;
			this.outputHandler = outputHandler;
			this.orgsDirPath = orgsDirPath;
			this.fileName = fileName;
			this.con = con;
			this.threadNum = threadNum;
		}
		
		public void run() {
			tempFileNames.add(filePath);
			// Staggered start of 5 s per index: worker 3 waits 15000 ms, so downloads do not all
			// begin at once.
			int millies = 5000 * threadNum; 
			try {
				sleep(millies);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// If the .fa.gz is already present, this chromosome is neither downloaded nor
			// converted.
			if(!(new File(filePath).exists())) {
				if (!URLHandler.downloadFile(url, filePath, 0, cancelled, null)) {
					if (!cancelled.getValue()) {
						errMsg = new StringBuilder().append("Failed downloading file from ").append(url).toString();
					}
					else {
						errMsg = "Operation cancelled";
					}
					new File(filePath).delete();
					failed = true;
					return;
				}

				// Example: ".../chr7.fa.gz" unzips to ".../chr7.fa".
				String faFile = filePath.split(".gz")[0];
				if(!OutputUtilities.decompressGzipFile(filePath, faFile, cancelled)) {
					if (!cancelled.getValue()) {
						errMsg = new StringBuilder().append( "Failed unzipping ").append(filePath).toString();
					}
					else {
						errMsg = "Operation cancelled";
					}
					new File(filePath).delete();
					new File(faFile).delete();
					failed = true;
					return;
				}
				tempFileNames.add(faFile);
				try {
					// The 2bit name is the FASTA path cut before ".fa". Example: ".../chr7.fa"
					// becomes ".../chr7.2bit".
					con.convert(faFile,new StringBuilder().append(faFile.split(".fa")[0]).append(".2bit").toString(), cancelled, useMask);
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
					if (!cancelled.getValue()) 
						errMsg = new StringBuilder().append( "Failed converting to 2bit ").append(faFile).toString();
					else {
						errMsg = "Operation cancelled";
					}
				}
				// Deletes the archive and the FASTA file whether or not the conversion worked, so
				// only the .2bit file remains.
				deleteTmpFiles();
				if(failed)
					return;
				outputHandler.fireOutStreamText(new StringBuilder().append("Finished ").append(fileName.split(".fa")[0]).toString());
				
			}
			return;
		}
		/**
		 * Deletes each queued path in order, directories recursively, and stops at the first
		 * failure, appending its reason to the shared errMsg; the list is cleared only if every
		 * deletion worked.
		 */
		protected boolean deleteTmpFiles() {
			// Now delete temporary files
			int tmpFileNum = tempFileNames.size();
			for(int i = 0; i < tmpFileNum; ++i) {
				String name_i = tempFileNames.get(i).toString();
				File file_i = new File(name_i);
				if(file_i.isDirectory() && !OutputUtilities.deleteDir(file_i)) {
					errMsg += new StringBuilder().append( "Failed deleting directory ").append(name_i).toString();
					return false;
				}
				if(!file_i.delete()) {
					errMsg += new StringBuilder().append( " Failed deleting temporary file: ").append(name_i).toString();
					return false;
				}
			}
			// Clearing the list lets a second call do nothing rather than fail on files that are
			// already gone.
			tempFileNames = new ArrayList<String>(); // Clear the list of temporary file names
			return true;
		}
	}
	
	/**
	 * Waits for all workers. doYourThing joins on it rather than on each worker, so that an
	 * interrupt during the wait turns into a cancellation.
	 */
	class observerThread extends Thread {
		List<downloadAndConversionThread> ths;

		public observerThread(List<downloadAndConversionThread> ths) {
			this.ths=ths;

		}
		
		public void run() {
			boolean flag=true;
			// Repeats the join pass until no worker is alive or cancellation has been requested.
			while(!cancelled.getValue() && flag) {
				for(downloadAndConversionThread th:ths){
					try {
						th.join();
					} catch (InterruptedException e) {
						// An interrupt is treated as a user cancel: the shared flag is set and
						// every worker is interrupted.
						cancelled.setValue(true);
						for(downloadAndConversionThread thEnd:ths){
							thEnd.interrupt();
						}
					}
				}
				// A worker counts as done only once isAlive is false; the outer loop ends when
				// none is alive.
				flag=false;
				for(downloadAndConversionThread th:ths){
					if(th.isAlive()){
						flag=true;
					}
				}
				
			}
		}
	}
}
