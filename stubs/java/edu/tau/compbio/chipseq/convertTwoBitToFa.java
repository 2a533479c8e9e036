// Stand-in for the maker's library class edu.tau.compbio.chipseq.convertTwoBitToFa: the members this program calls.
package edu.tau.compbio.chipseq;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Extracts FASTA sequences from the first sequence of a UCSC .2bit file (either byte order; see
 * convertFaToTwoBit): N blocks read as N, mask blocks in lower case.
 */
public class convertTwoBitToFa {

	private static final char[] BASES = {'T', 'C', 'A', 'G'};

	public convertTwoBitToFa() {
	}

	/**
	 * Writes the sequence of each window (0-based start to {Integer end (exclusive), String
	 * label}), cut to the sequence's bounds, as <code>&gt;label chrom:start-end</code> and the
	 * bases on one line (chrom: the file's name less ".2bit"), into inAll and, by the label,
	 * into inTargets ("0_n") or inBackgrounds (other labels). Windows wholly outside are skipped.
	 */
	public void convert(String inTwoBitFile, TreeMap<Integer, List<Object[]>> inStartToEntries, BufferedWriter inAll,
			BufferedWriter inTargets, BufferedWriter inBackgrounds) throws IOException {
		String chrom = new File(inTwoBitFile).getName().replaceFirst("\\.2bit$", "");
		try (RandomAccessFile in = new RandomAccessFile(inTwoBitFile, "r")) {
			int sig = in.readInt();
			boolean swap = sig != 0x1A412743;
			if (swap && Integer.reverseBytes(sig) != 0x1A412743)
				throw new IOException(inTwoBitFile + " is not a .2bit file");
			in.seek(8);
			if (readInt(in, swap) < 1)
				throw new IOException(inTwoBitFile + " holds no sequence");
			in.seek(16);
			in.skipBytes(in.readUnsignedByte());
			in.seek(readInt(in, swap) & 0xffffffffL);
			int size = readInt(in, swap);
			int[][] nBlocks = readBlocks(in, swap);
			int[][] mBlocks = readBlocks(in, swap);
			in.skipBytes(4);
			long dnaOffset = in.getFilePointer();
			for (Map.Entry<Integer, List<Object[]>> e : inStartToEntries.entrySet()) {
				for (Object[] entry : e.getValue()) {
					int start = Math.max(0, e.getKey()), end = Math.min(size, (Integer) entry[0]);
					if (start >= end)
						continue;
					byte[] packed = new byte[(end - 1) / 4 - start / 4 + 1];
					in.seek(dnaOffset + start / 4);
					in.readFully(packed);
					char[] seq = new char[end - start];
					for (int i = 0; i < seq.length; i++) {
						int pos = start + i;
						seq[i] = BASES[(packed[pos / 4 - start / 4] >> (6 - 2 * (pos % 4))) & 3];
					}
					apply(nBlocks, start, seq, true);
					apply(mBlocks, start, seq, false);
					String label = (String) entry[1];
					String text = ">" + label + " " + chrom + ":" + start + "-" + end + "\n" + new String(seq) + "\n";
					inAll.write(text);
					(label.startsWith("0_") ? inTargets : inBackgrounds).write(text);
				}
			}
		}
	}

	/** Blocks as {starts, sizes}, starts ascending. */
	private static int[][] readBlocks(RandomAccessFile inFile, boolean inSwap) throws IOException {
		int n = readInt(inFile, inSwap);
		int[][] res = new int[2][n];
		for (int k = 0; k < 2; k++) {
			for (int i = 0; i < n; i++)
				res[k][i] = readInt(inFile, inSwap);
		}
		return res;
	}

	/** Sets the window's bases inside the blocks to N (inN) or to lower case. */
	private static void apply(int[][] inBlocks, int inStart, char[] inSeq, boolean inN) {
		int b = Arrays.binarySearch(inBlocks[0], inStart);
		for (b = b < 0 ? Math.max(0, -b - 2) : b; b < inBlocks[0].length && inBlocks[0][b] < inStart + inSeq.length; b++) {
			int from = Math.max(inBlocks[0][b], inStart), to = Math.min(inBlocks[0][b] + inBlocks[1][b], inStart + inSeq.length);
			for (int p = from; p < to; p++)
				inSeq[p - inStart] = inN ? 'N' : Character.toLowerCase(inSeq[p - inStart]);
		}
	}

	private static int readInt(RandomAccessFile inFile, boolean inSwap) throws IOException {
		int v = inFile.readInt();
		return inSwap ? Integer.reverseBytes(v) : v;
	}
}
