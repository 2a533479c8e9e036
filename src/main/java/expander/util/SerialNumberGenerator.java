/*
 * Returns consecutive ints from 1, or from a given start, one per getNextNumber call.
 */
package expander.util;

/**
 * SerialNumberGenerator
 * 
 */
public class SerialNumberGenerator {
	private int val = 1;
	
	public SerialNumberGenerator() {
	}
	
	public SerialNumberGenerator(int inStartFrom) {
		val = inStartFrom;
	}
	
	public int getNextNumber() {
		return val++;
	}

}
