// Stand-in for the maker's library class edu.tau.compbio.chipseq.ChipSeqReader: the members this program calls.
package edu.tau.compbio.chipseq;

import edu.tau.compbio.ds.ChipSeqList;
import edu.tau.compbio.ds.ChipSeqPeakData;
import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.ds.SimpleGeneSet;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.OutputUtilities.CompressionType;
import edu.tau.compbio.util.StringOps;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Reads ChIP-seq peaks (BED: chrom, start, end [, name, score, strand, ...]; or GFF3: seqid,
 * source, type, start, end, score, strand, ...) and ties each peak to its nearest genes of the
 * reference genome. The reference genome folder holds <code>positions.txt</code> (UCSC genePred
 * without bin: name, chrom, strand, txStart, txEnd, cdsStart, cdsEnd, exonCount, exonStarts,
 * exonEnds, score, name2 the gene's symbol) and optionally <code>conversion.txt</code> (<code>name TAB geneId</code>). The
 * transcripts are ranked by the distance of their TSS from the peak's middle; those within the
 * distance limit are tied to the peak, the k nearest of them when k is given. A tied gene whose
 * region the peak overlaps is a target: the region runs from the start position (relative to the
 * TSS, negative upstream) to the end position (relative to the TSS or the TTS), along the gene's
 * strand. Each target is counted by where the peak's middle lies: 0 5'UTR, 1 3'UTR, 2 exon,
 * 3 intron, 4 upstream of the TSS, 5 downstream of the TTS; a tied gene that is not a target has
 * region 6 (intergenic), and a peak with no target counts as 6. Peaks on chromosomes that are not
 * the organism's (chrM, chrUn_..., ..._random) are skipped.
 */
public class ChipSeqReader {

	/** A transcript of positions.txt. */
	private static class Transcript {
		String name, symbol;
		String chrom;
		char strand;
		int txStart, txEnd, cdsStart, cdsEnd;
		int[] exStarts, exEnds;
	}

	private String delimiter = "\t";
	private boolean success;
	private String msg;
	private int numOfPeaks, totalHits, skipped;
	private boolean gff, stranded, addScore, symbols;
	private double maxScore, minQval;
	private HashMap<String, Integer> geneToPeakCount;
	private TreeMap<String, Integer> geneToPos;
	private TreeMap<String, String> ucsc2GeneId;
	private TreeMap<String, String> ucsc2Strand;
	private int[] distributions;
	private int[] regionsLength;

	public ChipSeqReader() {
	}

	public void setDelimiter(String inDelimiter) {
		delimiter = inDelimiter;
	}

	/**
	 * Reads the peaks into the list and adds the target genes (as one set named as the target) to
	 * the target and to the gene universe.
	 * @param inEndType 0 TSS, 1 TTS
	 * @param inTaxId the organism, whose chromosomes number the peaks
	 * @param inTopKClosestGenes tie the k genes whose TSS is closest to the peak (0: all)
	 * @param inLimitDistance largest peak-to-TSS distance of a tie (0: none)
	 */
	public void parseChipSeqFile(String inFileName, ChipSeqList inPeaks, String inRefGenomeDir, int inStartPos, int inEndPos, int inEndType, GeneSetsContainer inTarget, GeneList inGeneUniv, int inTaxId, int inTopKClosestGenes, int inLimitDistance) {
		success = false;
		msg = "";
		numOfPeaks = totalHits = skipped = 0;
		gff = stranded = addScore = symbols = false;
		maxScore = Double.NEGATIVE_INFINITY;
		minQval = Double.POSITIVE_INFINITY;
		geneToPeakCount = new HashMap<String, Integer>();
		geneToPos = new TreeMap<String, Integer>();
		ucsc2GeneId = new TreeMap<String, String>();
		ucsc2Strand = new TreeMap<String, String>();
		distributions = new int[7];
		regionsLength = new int[7];
		HashMap<String, ArrayList<Transcript>> byChrom = new HashMap<String, ArrayList<Transcript>>();
		HashMap<String, String> conv = new HashMap<String, String>();
		try {
			for (Transcript t : readPositions(inRefGenomeDir + "positions.txt")) {
				byChrom.computeIfAbsent(chromKey(t.chrom), k -> new ArrayList<Transcript>()).add(t);
				symbols |= t.symbol != null;
				addRegionLengths(t, inStartPos, inEndPos, inEndType);
			}
			if (new File(inRefGenomeDir + "conversion.txt").exists())
				try (BufferedReader in = OutputUtilities.openReader(inRefGenomeDir + "conversion.txt", CompressionType.UNCOMPRESSED)) {
					String line;
					while ((line = in.readLine()) != null) {
						String[] f = line.split("\t");
						if (f.length > 1)
							conv.put(f[0].trim(), f[1].trim());
					}
				}
		}
		catch (IOException | RuntimeException e) {
			msg = "Failed reading the gene positions of the reference genome in " + inRefGenomeDir + ": " + e.getMessage();
			return;
		}
		int numOfChrs = chipSeqUtils.numOfchromosmByTaxon(inTaxId);
		SimpleGeneSet set = new SimpleGeneSet(inTarget.getName());
		try (BufferedReader in = OutputUtilities.openReader(inFileName, inFileName.endsWith(".gz") ? CompressionType.GZIP : CompressionType.UNCOMPRESSED)) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("##gff"))
					gff = true;
				if (line.trim().length() == 0 || line.startsWith("#") || line.startsWith("track") || line.startsWith("browser"))
					continue;
				String[] f = StringOps.split(line, delimiter);
				int c = gff ? 3 : 1;
				String chrom, strand = null;
				int start, end;
				double score = Double.NaN;
				try {
					chrom = f[0].trim();
					start = Integer.parseInt(f[c].trim()) - (gff ? 1 : 0);
					end = Integer.parseInt(f[c + 1].trim());
					int scoreCol = gff ? 5 : 4;
					int strandCol = gff ? 6 : 5;
					if (f.length > scoreCol && !f[scoreCol].trim().equals(".")) {
						score = Double.parseDouble(f[scoreCol].trim());
						addScore = true;
						maxScore = Math.max(maxScore, score);
					}
					if (f.length > strandCol && (f[strandCol].trim().equals("+") || f[strandCol].trim().equals("-"))) {
						strand = f[strandCol].trim();
						stranded = true;
					}
					if (!gff && f.length > 8)
						minQval = Math.min(minQval, Double.parseDouble(f[8].trim()));
					else if (gff && !Double.isNaN(score))
						minQval = Math.min(minQval, score);
				}
				catch (RuntimeException e) {
					skipped++;
					continue;
				}
				int chrInd = chipSeqUtils.getChrNumByTaxonAndStr(inTaxId, numOfChrs, chromKey(chrom));
				if (chrInd < 0) {
					skipped++;
					continue;
				}
				numOfPeaks++;
				ChipSeqPeakData peak = new ChipSeqPeakData(chrInd + 1, start, end, score);
				associate(peak, byChrom.get(chromKey(chrom)), conv, inStartPos, inEndPos, inEndType, inTopKClosestGenes, inLimitDistance, set, inGeneUniv);
				inPeaks.getChipList().add(peak);
			}
		}
		catch (IOException e) {
			msg = "Failed reading " + inFileName + ": " + e.getMessage();
			return;
		}
		if (numOfPeaks == 0) {
			msg = "No peaks in " + inFileName;
			return;
		}
		inTarget.addSet(set);
		success = true;
	}

	public boolean getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getNumOfPeaks() {
		return numOfPeaks;
	}

	public int getNumOfUniqueAssociatedGenes() {
		return geneToPeakCount.size();
	}

	/** The number of peak-gene ties (targets or not). */
	public int getTotalHits() {
		return totalHits;
	}

	/** Lines that could not be read as peaks, and peaks on chromosomes not the organism's. */
	public int getSkippedRecord() {
		return skipped;
	}

	public HashMap<String, Integer> getGeneToPeakCount() {
		return geneToPeakCount;
	}

	/** Transcript name to the middle of the transcript. */
	public TreeMap<String, Integer> getGeneToPos() {
		return geneToPos;
	}

	public TreeMap<String, String> getMapUcsc2GeneId() {
		return ucsc2GeneId;
	}

	public TreeMap<String, String> getMapUcsc2Strand() {
		return ucsc2Strand;
	}

	/** Hits per region type (see the class comment). */
	public int[] getDistributions() {
		return distributions;
	}

	/** Base pairs of each region type over the genome's transcripts (entry 6 left 0). */
	public int[] getGenomicRegionsLength() {
		return regionsLength;
	}

	public boolean isGff() {
		return gff;
	}

	public boolean isStranded() {
		return stranded;
	}

	public boolean isAddScore() {
		return addScore;
	}

	public double getMaxScore() {
		return addScore ? maxScore : Double.NaN;
	}

	/** The smallest q-value (GFF3: the score; BED: narrowPeak column 9), NaN when there is none. */
	public double getMinQval() {
		return Double.isInfinite(minQval) ? Double.NaN : minQval;
	}

	/** Whether the positions file named the genes. */
	public boolean hasSymbols() {
		return symbols;
	}

	private void associate(ChipSeqPeakData inPeak, ArrayList<Transcript> inOnChrom, HashMap<String, String> inConv,
			int inStartPos, int inEndPos, int inEndType, int inTopK, int inLimit, SimpleGeneSet inSet, GeneList inUniv) {
		int start = inPeak.getChrStart(), end = inPeak.getChrEnd();
		int mid = (start + end) / 2;
		TreeMap<Long, Transcript> near = new TreeMap<Long, Transcript>();
		for (int i = 0; inOnChrom != null && i < inOnChrom.size(); i++) {
			Transcript t = inOnChrom.get(i);
			long dist = Math.abs((long) mid - (t.strand != '-' ? t.txStart : t.txEnd));
			if (inLimit <= 0 || dist <= inLimit)
				near.put(dist * 100000 + i, t);
		}
		boolean targets = false;
		for (Transcript t : near.values()) {
			if (inTopK > 0 && inPeak.getAssociatedGenesToPeak().size() == inTopK)
				break;
			boolean plus = t.strand != '-';
			int tss = plus ? t.txStart : t.txEnd;
			int endRef = inEndType == 0 ? tss : plus ? t.txEnd : t.txStart;
			int lo = plus ? tss + inStartPos : endRef - inEndPos;
			int hi = plus ? endRef + inEndPos : tss - inStartPos;
			boolean inRange = start <= hi && end >= lo;
			int region = inRange ? regionOf(t, mid) : 6;
			inPeak.addAssociatedGene(t.name, region, plus ? mid - tss : tss - mid);
			totalHits++;
			geneToPos.put(t.name, (t.txStart + t.txEnd) / 2);
			ucsc2Strand.put(t.name, String.valueOf(t.strand));
			String geneId = inConv.isEmpty() ? t.name : inConv.get(t.name);
			if (geneId != null)
				ucsc2GeneId.put(t.name, geneId);
			if (!inRange)
				continue;
			targets = true;
			distributions[region]++;
			if (geneId == null)
				continue;
			geneToPeakCount.merge(geneId, 1, Integer::sum);
			GeneData gene = inUniv == null ? null : inUniv.get(geneId);
			if (gene == null && inUniv != null)
				inUniv.add(gene = new GeneData(geneId, t.symbol));
			inSet.addGene(geneId, t.symbol != null || gene == null ? t.symbol : gene.getSymbol());
		}
		if (!targets)
			distributions[6]++;
	}

	/** The chromosome's name less a leading "chr". */
	private static String chromKey(String inChrom) {
		return inChrom.startsWith("chr") ? inChrom.substring(3) : inChrom;
	}

	private static int regionOf(Transcript inT, int inPos) {
		boolean plus = inT.strand != '-';
		if (inPos < inT.txStart)
			return plus ? 4 : 5;
		if (inPos >= inT.txEnd)
			return plus ? 5 : 4;
		for (int e = 0; e < inT.exStarts.length; e++)
			if (inPos >= inT.exStarts[e] && inPos < inT.exEnds[e]) {
				if (inPos < inT.cdsStart)
					return plus ? 0 : 1;
				if (inPos >= inT.cdsEnd)
					return plus ? 1 : 0;
				return 2;
			}
		return 3;
	}

	private void addRegionLengths(Transcript inT, int inStartPos, int inEndPos, int inEndType) {
		boolean plus = inT.strand != '-';
		int exonic = 0;
		for (int e = 0; e < inT.exStarts.length; e++) {
			int a = inT.exStarts[e], b = inT.exEnds[e];
			exonic += b - a;
			int left = Math.max(0, Math.min(b, inT.cdsStart) - a);
			int right = Math.max(0, b - Math.max(a, inT.cdsEnd));
			regionsLength[plus ? 0 : 1] += left;
			regionsLength[plus ? 1 : 0] += right;
			regionsLength[2] += Math.max(0, Math.min(b, inT.cdsEnd) - Math.max(a, inT.cdsStart));
		}
		regionsLength[3] += inT.txEnd - inT.txStart - exonic;
		regionsLength[4] += Math.max(0, -inStartPos);
		regionsLength[5] += inEndType == 1 ? Math.max(0, inEndPos) : 0;
	}

	private static ArrayList<Transcript> readPositions(String inFileName) throws IOException {
		ArrayList<Transcript> res = new ArrayList<Transcript>();
		try (BufferedReader in = OutputUtilities.openReader(inFileName, CompressionType.UNCOMPRESSED)) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("#") || line.trim().length() == 0)
					continue;
				String[] f = line.split("\t");
				Transcript t = new Transcript();
				t.name = f[0].trim();
				t.chrom = f[1].trim();
				t.strand = f[2].trim().charAt(0);
				t.txStart = Integer.parseInt(f[3].trim());
				t.txEnd = Integer.parseInt(f[4].trim());
				t.cdsStart = f.length > 6 ? Integer.parseInt(f[5].trim()) : t.txStart;
				t.cdsEnd = f.length > 6 ? Integer.parseInt(f[6].trim()) : t.txEnd;
				t.exStarts = f.length > 9 ? ints(f[8]) : new int[]{t.txStart};
				t.exEnds = f.length > 9 ? ints(f[9]) : new int[]{t.txEnd};
				t.symbol = f.length > 11 && f[11].trim().length() > 0 ? f[11].trim() : null;
				res.add(t);
			}
		}
		return res;
	}

	private static int[] ints(String inList) {
		String[] parts = inList.trim().split(",");
		int[] res = new int[parts.length];
		for (int i = 0; i < res.length; i++)
			res[i] = Integer.parseInt(parts[i].trim());
		return res;
	}
}
