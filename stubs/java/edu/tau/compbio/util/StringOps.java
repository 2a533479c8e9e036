// Stand-in for the maker's library class edu.tau.compbio.util.StringOps: the members this program calls.
package edu.tau.compbio.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Locale;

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

	/**
	 * Cuts the string where the delimiter occurs, at most buffer-length minus one times, into the
	 * buffer; the last field takes the rest and unused slots become null. Only the delimiter's
	 * first character is the separator: its other characters stay at the start of the next field
	 * ("Entrez_url=U" with "_url=" gives "Entrez" and "url=U").
	 */
	public static void splitIntoBuffer(String inStr, String inDelim, String[] inBuffer) {
		int from = 0;
		int i = 0;
		int at;
		while (i < inBuffer.length - 1 && (at = inStr.indexOf(inDelim, from)) >= 0) {
			inBuffer[i++] = inStr.substring(from, at);
			from = at + 1;
		}
		inBuffer[i++] = inStr.substring(from);
		while (i < inBuffer.length)
			inBuffer[i++] = null;
	}

	/** The text as HTML (line breaks as &lt;br&gt;) for message dialogs. */
	public static String formatStringAsHtml(String inStr) {
		String esc = inStr.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<html>" + esc.replace("\n", "<br>") + "</html>";
	}

	/** The value rounded to the given number of decimals, with a dot. */
	public static String floatToStr(float inVal, int inDigits) {
		return doubleToStr(inVal, inDigits);
	}

	/**
	 * The value rounded to the given number of decimals, with a dot; a value that would round to 0
	 * keeps as many leading digits instead (1.23E-8).
	 */
	public static String doubleToStr(double inVal, int inDigits) {
		if (Double.isNaN(inVal) || Double.isInfinite(inVal))
			return Double.toString(inVal);
		if (inVal != 0 && Math.abs(inVal) < 0.5 * Math.pow(10, -inDigits))
			return new BigDecimal(inVal).round(new MathContext(inDigits)).toString();
		return String.format(Locale.ROOT, "%." + inDigits + "f", inVal);
	}

	public static boolean isParsableToInt(String inStr) {
		try {
			Integer.parseInt(inStr.trim());
			return true;
		}
		catch (RuntimeException e) {
			return false;
		}
	}
}
