// Stand-in tool that makes the organism data's TF fingerprint files (the maker's files cannot be had): PWM hits in promoter sequences.
package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scans promoter sequences (<code>geneId TAB firstPos TAB sequence</code>, coding bases in lower
 * case) with the PWMs of a PWM file (<code>&gt;name</code>, then A C G T counts a position) on both
 * strands and writes each hit as a fingerprint line: <code>geneId TAB TF TAB start TAB end TAB
 * strand [TAB coding]</code>, positions relative to the TSS (end exclusive), "coding" when the
 * site covers a coding base. A window is a hit when its log-odds score (base frequencies with a
 * pseudocount against 1/4 each) reaches inMinRelScore of the way from the PWM's lowest to its
 * highest score.
 * <pre>java -cp target/classes standin.FingerprintScan pwmFile promotersFile outFile [minRelScore, default 0.9]</pre>
 */
public class FingerprintScan {

	public static void main(String[] inArgs) throws IOException {
		double minRel = inArgs.length > 3 ? Double.parseDouble(inArgs[3]) : 0.9;
		LinkedHashMap<String, double[][]> pwms = readPwms(inArgs[0]);
		try (BufferedReader in = new BufferedReader(new FileReader(inArgs[1])); PrintWriter out = new PrintWriter(inArgs[2])) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] cols = line.split("\t");
				int first = Integer.parseInt(cols[1].trim());
				String seq = cols[2].trim();
				for (Map.Entry<String, double[][]> pwm : pwms.entrySet()) {
					double[][] m = pwm.getValue();
					double min = 0, max = 0;
					for (double[] pos : m) {
						min += Math.min(Math.min(pos[0], pos[1]), Math.min(pos[2], pos[3]));
						max += Math.max(Math.max(pos[0], pos[1]), Math.max(pos[2], pos[3]));
					}
					for (int i = 0; i + m.length <= seq.length(); i++) {
						String site = seq.substring(i, i + m.length);
						boolean coding = !site.equals(site.toUpperCase());
						for (char strand : new char[] {'+', '-'}) {
							double score = score(m, strand == '+' ? site.toUpperCase() : revComp(site.toUpperCase()));
							if (score >= min + minRel * (max - min) - 1e-9)
								out.println(cols[0].trim() + "\t" + pwm.getKey() + "\t" + (first + i) + "\t" + (first + i + m.length)
										+ "\t" + strand + (coding ? "\tcoding" : ""));
						}
					}
				}
			}
		}
	}

	/** The log-odds score of the site (NaN if it holds a letter other than A, C, G, T). */
	private static double score(double[][] inPwm, String inSite) {
		double res = 0;
		for (int i = 0; i < inPwm.length; i++) {
			int b = "ACGT".indexOf(inSite.charAt(i));
			res += b < 0 ? Double.NaN : inPwm[i][b];
		}
		return res;
	}

	static String revComp(String inSeq) {
		StringBuilder res = new StringBuilder();
		for (int i = inSeq.length() - 1; i >= 0; i--)
			res.append("TGCAN".charAt(Math.max(0, "ACGTN".indexOf(inSeq.charAt(i)))));
		return res.toString();
	}

	/** Each PWM as log2(frequency / 0.25) a position and base, a pseudocount of 1/4 a base. */
	private static LinkedHashMap<String, double[][]> readPwms(String inFile) throws IOException {
		LinkedHashMap<String, double[][]> res = new LinkedHashMap<String, double[][]>();
		try (BufferedReader in = new BufferedReader(new FileReader(inFile))) {
			String line, name = null;
			ArrayList<double[]> rows = new ArrayList<double[]>();
			while ((line = in.readLine()) != null) {
				if (line.startsWith(">") || line.trim().length() == 0 || line.startsWith("#")) {
					if (line.startsWith(">")) {
						name = line.substring(1).trim();
						rows = new ArrayList<double[]>();
					}
					continue;
				}
				String[] cols = line.trim().split("\\s+");
				double[] row = new double[4];
				double sum = 0;
				for (int b = 0; b < 4; b++)
					sum += row[b] = Double.parseDouble(cols[b]);
				for (int b = 0; b < 4; b++)
					row[b] = Math.log((row[b] + 0.25) / (sum + 1) / 0.25) / Math.log(2);
				rows.add(row);
				res.put(name, rows.toArray(new double[0][]));
			}
		}
		return res;
	}
}
