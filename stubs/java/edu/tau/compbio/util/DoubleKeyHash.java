// Stand-in for the maker's library class edu.tau.compbio.util.DoubleKeyHash: the members this program calls.
package edu.tau.compbio.util;

import java.util.HashMap;

/**
 * Values keyed by two keys (e.g. row and column of a table).
 */
public class DoubleKeyHash<K1, K2, V> {

	private HashMap<K1, HashMap<K2, V>> map = new HashMap<K1, HashMap<K2, V>>();

	public void put(K1 inKey1, K2 inKey2, V inVal) {
		map.computeIfAbsent(inKey1, k -> new HashMap<K2, V>()).put(inKey2, inVal);
	}

	/** null when either key is unknown */
	public V get(K1 inKey1, K2 inKey2) {
		HashMap<K2, V> row = map.get(inKey1);
		return row == null ? null : row.get(inKey2);
	}
}
