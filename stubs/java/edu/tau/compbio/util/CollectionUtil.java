// Stand-in for the maker's library class edu.tau.compbio.util.CollectionUtil: the members this program calls.
package edu.tau.compbio.util;

import java.util.AbstractList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set and collection helpers; results keep the order of the first argument.
 */
public class CollectionUtil {

	public static int sizeOverlap(Set<String> inSet1, Set<String> inSet2) {
		return getOverlap(inSet1, inSet2).size();
	}

	/** The elements of the first collection that are in the second. */
	public static <T> Set<T> getOverlap(Collection<T> inCol1, Collection<T> inCol2) {
		Set<T> res = new LinkedHashSet<T>();
		for (T item : inCol1)
			if (inCol2.contains(item))
				res.add(item);
		return res;
	}

	public static <T> Set<T> getUnion(Collection<T> inCol, Set<T> inSet) {
		Set<T> res = new LinkedHashSet<T>(inCol);
		res.addAll(inSet);
		return res;
	}

	/** Union of the lists. */
	public static Collection getUnion(AbstractList[] inLists) {
		Set res = new LinkedHashSet();
		for (AbstractList list : inLists)
			res.addAll(list);
		return res;
	}

	/** The distinct elements. */
	public static <T> Collection<T> getNonRedundant(Collection<T> inCol) {
		return new LinkedHashSet<T>(inCol);
	}

	/** True if the elements are all in the list and occupy consecutive positions of it. */
	public static boolean areConsecutive(Collection<String> inElems, AbstractList<String> inList) {
		if (inElems.isEmpty())
			return true;
		int min = Integer.MAX_VALUE;
		int max = -1;
		for (String elem : inElems) {
			int ind = inList.indexOf(elem);
			if (ind < 0)
				return false;
			min = Math.min(min, ind);
			max = Math.max(max, ind);
		}
		return max - min + 1 == new LinkedHashSet<String>(inElems).size();
	}

	public static String[] buildStringArray(Collection inCol) {
		String[] res = new String[inCol.size()];
		int i = 0;
		for (Object item : inCol)
			res[i++] = item == null ? null : item.toString();
		return res;
	}
}
