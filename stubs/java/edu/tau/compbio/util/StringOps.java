// Stand-in for the maker's library class edu.tau.compbio.util.StringOps: the members this program calls.
package edu.tau.compbio.util;

import java.util.ArrayList;

/**
 * String helpers.
 */
public class StringOps {

	/**
	 * Splits at every occurrence of the whole delimiter string, keeping empty fields, leading and
	 * trailing ones included ("|a|b|" gives 4 fields).
	 */
	public static String[] split(String inStr, String inDelim) {
		ArrayList<String> res = new ArrayList<String>();
		int from = 0;
		int at;
		while ((at = inStr.indexOf(inDelim, from)) >= 0) {
			res.add(inStr.substring(from, at));
			from = at + inDelim.length();
		}
		res.add(inStr.substring(from));
		return res.toArray(new String[res.size()]);
	}
}
