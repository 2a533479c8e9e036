// Stand-in for the maker's library class edu.tau.compbio.util.RefCountHashtable: the members this program calls.
package edu.tau.compbio.util;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * A Hashtable shared between views that counts the users of each entry: every put of a key adds a
 * user, every remove takes one away, and the entry goes with its last user.
 */
public class RefCountHashtable<K,V> extends Hashtable<K, V> {

	private final HashMap<Object, Integer> users = new HashMap<Object, Integer>();

	public synchronized V put(K inKey, V inVal) {
		users.merge(inKey, 1, Integer::sum);
		return super.put(inKey, inVal);
	}

	/** Takes a user away from the entry; removes it (returning its value) when none is left, else returns null. */
	public synchronized V remove(Object inKey) {
		Integer n = users.get(inKey);
		if (n != null && n > 1) {
			users.put(inKey, n - 1);
			return null;
		}
		users.remove(inKey);
		return super.remove(inKey);
	}

	public synchronized void clear() {
		users.clear();
		super.clear();
	}
}
