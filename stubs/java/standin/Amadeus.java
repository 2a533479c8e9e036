// Stand-in for the separate program Amadeus (motif discovery), which cannot be had: run in ./AmadeusPBM_v1.0/ by viaExpander.bat.
package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Finds the motifs over-represented in the sequences of a gene set against a background set,
 * reading from the working folder the files the motif-analysis operation writes: params.txt
 * (<code>key=value</code> lines; it uses fromPos, toPos, motifLen, prFiles, bgFiles, tsFiles,
 * maxPval and the last number of maxSuggs), the background genes (one ID a line), the set's genes
 * (<code>geneId TAB setName</code> lines) and the sequence file (<code>geneId TAB firstPos TAB
 * sequence</code>, positions relative to the TSS). A motif is a word of motifLen bases, counted on
 * both strands, in each sequence's part from fromPos to toPos. The word found in the most set
 * sequences compared to the background (hypergeometric tail times the number of words seen in the
 * set) is reported when its p-value is at most maxPval; its sites are then masked and the search
 * repeats, up to maxSuggs motifs. Writes MotifAnalRes.txt (after five phase lines, a block per
 * motif: consensus, base frequencies of its sites in the set, p-value, enrichment factor) and
 * Amadeus_targets_org0.txt (a line per site in the set: set name, motif number, gene ID,
 * chromosome, exon, window, position(strand)). Exits with 1, saying why, when a file cannot be
 * read.
 */
public class Amadeus {

	private static final String BASES = "ACGT";

	public static void main(String[] inArgs) {
		try {
			run();
		}
		catch (IOException | RuntimeException e) {
			System.err.println("Amadeus stand-in: " + e);
			System.exit(1);
		}
	}

	private static void run() throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		for (String line : lines("params.txt")) {
			if (line.contains("="))
				params.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
		}
		int from = Integer.parseInt(params.get("fromPos")), to = Integer.parseInt(params.get("toPos"));
		int k = Integer.parseInt(params.get("motifLen"));
		double maxPval = Double.parseDouble(params.get("maxPval"));
		String[] suggs = params.getOrDefault("maxSuggs", "5").split(",");
		int maxMotifs = Integer.parseInt(suggs[suggs.length - 1].trim());
		LinkedHashMap<String, char[]> seqs = new LinkedHashMap<String, char[]>();
		for (String line : lines(params.get("prFiles"))) {
			String[] cols = line.split("\t");
			int first = Integer.parseInt(cols[1].trim());
			String seq = cols[2].trim().toUpperCase();
			int a = Math.max(0, from - first), b = Math.min(seq.length(), to - first + 1);
			if (a < b)
				seqs.put(cols[0].trim(), seq.substring(a, b).toCharArray());
		}
		LinkedHashSet<String> targets = new LinkedHashSet<String>();
		String setName = "";
		for (String line : lines(params.get("tsFiles"))) {
			String[] cols = line.split("\t");
			if (seqs.containsKey(cols[0].trim()))
				targets.add(cols[0].trim());
			setName = cols.length > 1 ? cols[1].trim() : setName;
		}
		LinkedHashSet<String> bg = new LinkedHashSet<String>(targets);
		for (String line : lines(params.get("bgFiles"))) {
			if (seqs.containsKey(line.trim()))
				bg.add(line.trim());
		}
		try (PrintWriter res = new PrintWriter("MotifAnalRes.txt"); PrintWriter hits = new PrintWriter("Amadeus_targets_org0.txt")) {
			String[] phases = {"reading sequences", "counting words", "scoring words", "choosing motifs", "reporting motifs"};
			for (int i = 0; i < phases.length; i++)
				res.println("----> Working on phase #" + i + " (" + phases[i] + ")");
			for (int motif = 1; motif <= maxMotifs && !targets.isEmpty(); motif++) {
				// the set and background sequences holding each word (as the lesser of it and its reverse complement)
				HashMap<Long, int[]> counts = new HashMap<Long, int[]>();
				for (String gene : bg) {
					for (long w : words(seqs.get(gene), k))
						counts.computeIfAbsent(w, x -> new int[2])[targets.contains(gene) ? 0 : 1]++;
				}
				long best = -1;
				double bestP = 2;
				int tested = 0;
				for (int[] c : counts.values())
					tested += c[0] > 0 ? 1 : 0;
				for (Map.Entry<Long, int[]> e : counts.entrySet()) {
					int[] c = e.getValue();
					double p = c[0] < 2 ? 1 : Math.min(1, tested * hyperTail(bg.size(), c[0] + c[1], targets.size(), c[0]));
					if (p < bestP || (p == bestP && best >= 0 && (c[0] > counts.get(best)[0] || (c[0] == counts.get(best)[0] && e.getKey() < best)))) {
						best = e.getKey();
						bestP = p;
					}
				}
				if (best < 0 || bestP > maxPval)
					break;
				String word = decode(best, k), rev = revComp(word);
				double[][] freqs = new double[4][k];
				int sites = 0;
				for (String gene : bg) {
					char[] s = seqs.get(gene);
					for (int i = 0; i + k <= s.length; i++) {
						String w = new String(s, i, k);
						if (!w.equals(word) && !w.equals(rev))
							continue;
						if (targets.contains(gene)) {
							hits.println(setName + "\t" + motif + "\t" + gene + "\t-\t-\t" + from + ".." + to + "\t" + (from + i) + (w.equals(word) ? "(+)" : "(-)"));
							for (int j = 0; j < k; j++)
								freqs[BASES.indexOf(word.charAt(j))][j]++;
							sites++;
						}
						for (int j = i; j < i + k; j++)
							s[j] = 'N';
					}
				}
				int[] c = counts.get(best);
				res.println("MOTIF #" + motif + ": <Consensus=" + word + ";Targets=" + c[0] + ";Background=" + (c[0] + c[1]) + ">");
				res.println("Consensus " + word + " (reverse complement " + rev + "), " + sites + " sites in the set");
				res.println("Base frequencies of the sites (pseudocount 1/4 a base), rows A, C, G, T:");
				for (double[] row : freqs) {
					StringBuilder line = new StringBuilder("|");
					for (double f : row)
						line.append((float)((f + 0.25) / (sites + 1))).append('|');
					res.println(line);
				}
				res.println("Total p-value: " + bestP);
				res.println("Enrichment Factor=" + (float)((double)c[0] / targets.size() / (c[0] + c[1]) * bg.size()) + " (" + c[0] + " of "
						+ targets.size() + " set genes, " + (c[0] + c[1]) + " of " + bg.size() + " background genes)");
			}
		}
	}

	/** The distinct words of the sequence (of A, C, G, T only), each as the lesser code of it and its reverse complement. */
	private static HashSet<Long> words(char[] inSeq, int inK) {
		HashSet<Long> res = new HashSet<Long>();
		for (int i = 0; i + inK <= inSeq.length; i++) {
			long fw = 0, rv = 0;
			int j = 0;
			for (; j < inK; j++) {
				int b = BASES.indexOf(inSeq[i + j]);
				if (b < 0)
					break;
				fw = fw * 4 + b;
				rv += (long)(3 - b) << (2 * j);
			}
			if (j == inK)
				res.add(Math.min(fw, rv));
		}
		return res;
	}

	private static String decode(long inCode, int inK) {
		char[] res = new char[inK];
		for (int j = inK - 1; j >= 0; j--, inCode /= 4)
			res[j] = BASES.charAt((int)(inCode % 4));
		return new String(res);
	}

	private static String revComp(String inWord) {
		StringBuilder res = new StringBuilder();
		for (int i = inWord.length() - 1; i >= 0; i--)
			res.append(BASES.charAt(3 - BASES.indexOf(inWord.charAt(i))));
		return res.toString();
	}

	/** P(X >= inK) for X hypergeometric: inN items of which inSucc marked, inDraws drawn. */
	private static double hyperTail(int inN, int inSucc, int inDraws, int inK) {
		double res = 0;
		for (int x = inK; x <= Math.min(inSucc, inDraws); x++)
			res += Math.exp(logChoose(inSucc, x) + logChoose(inN - inSucc, inDraws - x) - logChoose(inN, inDraws));
		return res;
	}

	private static double logChoose(int inN, int inK) {
		double res = 0;
		for (int i = 1; i <= inK; i++)
			res += Math.log(inN - inK + i) - Math.log(i);
		return res;
	}

	/** The file's lines, less blank ones and those starting with '#'. */
	private static ArrayList<String> lines(String inFile) throws IOException {
		ArrayList<String> res = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new FileReader(inFile))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#"))
					res.add(line);
			}
		}
		return res;
	}
}
