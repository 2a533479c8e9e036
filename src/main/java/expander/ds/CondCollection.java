/*
 * Declares access to a set of condition records: listing them, looking them up by id string, and
 * adding them.
 */
package expander.ds;

import edu.tau.compbio.ds.CondData;

/**
 * This interface provides a collection of condition data
 * 
 */
public interface CondCollection
{
	int getNumOfConds();
	String[] getCondIdStrings();
	String[] getCondDescs();
	CondData getCondData(String inCondID);
	void     addCond(CondData inCondData);
}
