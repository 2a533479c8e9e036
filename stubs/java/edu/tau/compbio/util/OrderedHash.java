// Stand-in for the maker's library class edu.tau.compbio.util.OrderedHash: the members this program calls.
package edu.tau.compbio.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A Hashtable that remembers the insertion order of its keys. It is saved (by XStream or Java
 * serialization) as its keys and values in order, which also spares XStream Hashtable's own
 * fields, closed to it by the JDK.
 */
public class OrderedHash<K,V> extends Hashtable<K, V> implements Externalizable {

	private ArrayList<K> keys = new ArrayList<K>();

	public OrderedHash() {
	}

	/** Puts the entry; a new key goes to the end of the order, a known key keeps its place. */
	public synchronized V put(K inKey, V inVal) {
		V prev = super.put(inKey, inVal);
		if (prev == null)
			keys.add(inKey);
		return prev;
	}

	public synchronized V remove(Object inKey) {
		V prev = super.remove(inKey);
		if (prev != null)
			keys.remove(inKey);
		return prev;
	}

	public synchronized void clear() {
		super.clear();
		keys.clear();
	}

	/** Keys in insertion order (a copy). */
	public ArrayList<K> getOrderedKeys() {
		return new ArrayList<K>(keys);
	}

	/** Distinct values in order of first insertion. */
	public ArrayList<V> getOrderedValues() {
		ArrayList<V> res = new ArrayList<V>();
		for (K key : keys)
			if (!res.contains(get(key)))
				res.add(get(key));
		return res;
	}

	/** Keys mapped to the value, in order. */
	public ArrayList<K> getKeysOf(V inVal) {
		ArrayList<K> res = new ArrayList<K>();
		for (K key : keys)
			if (get(key).equals(inVal))
				res.add(key);
		return res;
	}

	/** Writes the keys and the values, in order. */
	public synchronized void writeExternal(ObjectOutput inOut) throws IOException {
		inOut.writeObject(getOrderedKeys());
		ArrayList<V> vals = new ArrayList<V>();
		for (K key : keys)
			vals.add(get(key));
		inOut.writeObject(vals);
	}

	public synchronized void readExternal(ObjectInput inIn) throws IOException, ClassNotFoundException {
		ArrayList<K> savedKeys = (ArrayList<K>) inIn.readObject();
		ArrayList<V> vals = (ArrayList<V>) inIn.readObject();
		clear();
		for (int i = 0; i < savedKeys.size(); i++)
			put(savedKeys.get(i), vals.get(i));
	}
}
