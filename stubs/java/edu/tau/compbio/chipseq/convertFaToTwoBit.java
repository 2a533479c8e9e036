// Stand-in for the maker's library class edu.tau.compbio.chipseq.convertFaToTwoBit: the members this program calls.
package edu.tau.compbio.chipseq;

import edu.tau.compbio.util.Flag;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Converts a FASTA file into the UCSC .2bit format (little-endian): a header (signature
 * 0x1A412743, version 0, sequence count, 0), an index of names and record offsets, then per
 * sequence its length, its N blocks, its mask (lower-case) blocks, a reserved word and its bases
 * packed four to a byte (T 0, C 1, A 2, G 3, the first base in the high bits; N is packed as T).
 * A sequence is named by the first word of its header line.
 */
public class convertFaToTwoBit {

	/** One sequence as it is read. */
	private static class Seq {
		String name;
		int size;
		byte[] packed = new byte[1 << 16];
		IntList nStarts = new IntList(), nSizes = new IntList(), mStarts = new IntList(), mSizes = new IntList();
	}

	private static class IntList {
		int[] vals = new int[16];
		int size;

		void add(int inVal) {
			if (size == vals.length)
				vals = java.util.Arrays.copyOf(vals, size * 2);
			vals[size++] = inVal;
		}
	}

	public convertFaToTwoBit() {
	}

	/**
	 * Writes the sequences of the FASTA file into the .2bit file.
	 * @param inUseMask keep lower-case runs as mask blocks (otherwise all bases count as upper case)
	 * @throws IOException on a read or write failure, or when cancelled
	 */
	public void convert(String inFaFile, String inTwoBitFile, Flag inCancelled, boolean inUseMask) throws IOException {
		ArrayList<Seq> seqs = new ArrayList<Seq>();
		try (BufferedReader in = new BufferedReader(new FileReader(inFaFile), 1 << 16)) {
			Seq cur = null;
			int nStart = -1, mStart = -1;
			String line;
			for (int lineNum = 0; (line = in.readLine()) != null; lineNum++) {
				if ((lineNum & 0xfff) == 0 && inCancelled != null && inCancelled.getValue())
					throw new IOException("Operation cancelled");
				if (line.startsWith(">")) {
					close(cur, nStart, mStart);
					cur = new Seq();
					String[] words = line.substring(1).trim().split("\\s+");
					cur.name = words[0];
					seqs.add(cur);
					nStart = mStart = -1;
					continue;
				}
				if (cur == null)
					throw new IOException(inFaFile + " is not a FASTA file");
				for (int i = 0; i < line.length(); i++) {
					char c = line.charAt(i);
					if (Character.isWhitespace(c))
						continue;
					int pos = cur.size++;
					boolean n = c == 'N' || c == 'n';
					if (n && nStart < 0)
						nStart = pos;
					else if (!n && nStart >= 0) {
						cur.nStarts.add(nStart);
						cur.nSizes.add(pos - nStart);
						nStart = -1;
					}
					boolean lower = inUseMask && Character.isLowerCase(c);
					if (lower && mStart < 0)
						mStart = pos;
					else if (!lower && mStart >= 0) {
						cur.mStarts.add(mStart);
						cur.mSizes.add(pos - mStart);
						mStart = -1;
					}
					if (pos / 4 == cur.packed.length)
						cur.packed = java.util.Arrays.copyOf(cur.packed, cur.packed.length * 2);
					cur.packed[pos / 4] |= code(c) << (6 - 2 * (pos % 4));
				}
			}
			close(cur, nStart, mStart);
		}
		write(seqs, inTwoBitFile);
	}

	private static void close(Seq inSeq, int inNStart, int inMStart) {
		if (inSeq == null)
			return;
		if (inNStart >= 0) {
			inSeq.nStarts.add(inNStart);
			inSeq.nSizes.add(inSeq.size - inNStart);
		}
		if (inMStart >= 0) {
			inSeq.mStarts.add(inMStart);
			inSeq.mSizes.add(inSeq.size - inMStart);
		}
	}

	private static int code(char inBase) {
		switch (Character.toUpperCase(inBase)) {
			case 'C': return 1;
			case 'A': return 2;
			case 'G': return 3;
			default: return 0;
		}
	}

	private static void write(ArrayList<Seq> inSeqs, String inFile) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(inFile), 1 << 16))) {
			writeInt(out, 0x1A412743);
			writeInt(out, 0);
			writeInt(out, inSeqs.size());
			writeInt(out, 0);
			long offset = 16;
			for (Seq s : inSeqs)
				offset += 1 + s.name.getBytes("US-ASCII").length + 4;
			for (Seq s : inSeqs) {
				byte[] name = s.name.getBytes("US-ASCII");
				out.writeByte(name.length);
				out.write(name);
				writeInt(out, (int) offset);
				offset += 4 * (4 + 2 * s.nStarts.size + 2 * s.mStarts.size) + (s.size + 3) / 4;
			}
			for (Seq s : inSeqs) {
				writeInt(out, s.size);
				writeBlocks(out, s.nStarts, s.nSizes);
				writeBlocks(out, s.mStarts, s.mSizes);
				writeInt(out, 0);
				out.write(s.packed, 0, (s.size + 3) / 4);
			}
		}
	}

	private static void writeBlocks(DataOutputStream inOut, IntList inStarts, IntList inSizes) throws IOException {
		writeInt(inOut, inStarts.size);
		for (int i = 0; i < inStarts.size; i++)
			writeInt(inOut, inStarts.vals[i]);
		for (int i = 0; i < inSizes.size; i++)
			writeInt(inOut, inSizes.vals[i]);
	}

	private static void writeInt(DataOutputStream inOut, int inVal) throws IOException {
		inOut.writeInt(Integer.reverseBytes(inVal));
	}
}
