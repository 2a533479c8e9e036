// Stand-in for the maker's library class edu.tau.compbio.chipseq.chipSeqUtils: the members this program calls.
package edu.tau.compbio.chipseq;

/**
 * Chromosome naming per organism (NCBI taxon ID). Chromosomes are indexed in the order in which
 * the program writes chromInfo.txt: human and mouse 1..n, X, Y; rat 1..n, X; fly 2L, 2R, 3L, 3R,
 * 4, X; worm I..V, X; yeast I..XVI; zebrafish 1..25; chicken 1..28, 32, W, Z.
 */
public class chipSeqUtils {

	private static final String[] FLY = {"2L", "2R", "3L", "3R", "4", "X"};

	/** Number of chromosomes of the taxon (0 for an organism not listed). */
	public static int numOfchromosmByTaxon(int inTaxId) {
		switch (inTaxId) {
			case 9606: return 24;
			case 10090: return 21;
			case 10116: return 21;
			case 7227: return 6;
			case 6239: return 6;
			case 4932: return 16;
			case 7955: return 25;
			case 9031: return 31;
			default: return 0;
		}
	}

	/**
	 * 0-based index of the chromosome named by the key (what follows "chr": "12", "X", "2L",
	 * "IV"), or -1 for a name that is not one of the taxon's chromosomes ("M", "Un_...", "1_..._random").
	 */
	public static int getChrNumByTaxonAndStr(int inTaxId, int inNumOfChrs, String inKey) {
		int num = inKey.matches("[1-9][0-9]{0,8}") ? Integer.parseInt(inKey) : -1;
		switch (inTaxId) {
			case 9606:
			case 10090:
				if (inKey.equals("X"))
					return inNumOfChrs - 2;
				if (inKey.equals("Y"))
					return inNumOfChrs - 1;
				return num >= 1 && num <= inNumOfChrs - 2 ? num - 1 : -1;
			case 10116:
				if (inKey.equals("X"))
					return inNumOfChrs - 1;
				return num >= 1 && num <= inNumOfChrs - 1 ? num - 1 : -1;
			case 7227:
				for (int i = 0; i < FLY.length && i < inNumOfChrs; i++) {
					if (FLY[i].equals(inKey))
						return i;
				}
				return -1;
			case 6239:
				if (inKey.equals("X"))
					return inNumOfChrs - 1;
				return romanIndex(inKey, inNumOfChrs - 1);
			case 4932:
				return romanIndex(inKey, inNumOfChrs);
			case 7955:
				return num >= 1 && num <= inNumOfChrs ? num - 1 : -1;
			case 9031:
				if (inKey.equals("Z"))
					return inNumOfChrs - 1;
				if (inKey.equals("W"))
					return inNumOfChrs - 2;
				if (inKey.equals("32"))
					return inNumOfChrs - 3;
				return num >= 1 && num <= inNumOfChrs - 3 ? num - 1 : -1;
			default:
				return -1;
		}
	}

	/** The number in Roman numerals (1 to 3999). */
	public static String RomanNumerals(int inNum) {
		int[] vals = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
		String[] syms = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < vals.length; i++) {
			for (; inNum >= vals[i]; inNum -= vals[i])
				res.append(syms[i]);
		}
		return res.toString();
	}

	/** Whether the text is a decimal number. */
	public static boolean isNumeric(String inStr) {
		try {
			Double.parseDouble(inStr.trim());
			return true;
		}
		catch (RuntimeException e) {
			return false;
		}
	}

	/** 0-based index of the Roman numeral among 1..inMax, or -1. */
	private static int romanIndex(String inKey, int inMax) {
		for (int i = 1; i <= inMax; i++) {
			if (RomanNumerals(i).equals(inKey))
				return i - 1;
		}
		return -1;
	}
}
