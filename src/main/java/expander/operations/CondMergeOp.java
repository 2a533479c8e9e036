package expander.operations;

import edu.tau.compbio.expression.ds.FloatMatrix;

import expander.ds.CondMergeSol;
import expander.ds.MainData;
import expander.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class implements a <code>StudyOp</code> for merging several
 * condition columns into one column. The resulting matrix will have 
 * a new condition title and all selected conditions will be removed
 * from the original matrix.
 */
 
public class CondMergeOp extends StudyOp {

//----------------------------------------------------------------------

/**
 * Defines the name of the string array parameter holding the titles of conditions to be merged. 
 */
 
	public static final String CONDS_TO_MERGE_INPUT = "Conditions to be merged";

//----------------------------------------------------------------------

/**
* Defines the name of the string parameter holding the new column's title. 
*/

	public static final String NEW_COND_TITLE_INPUT = "Title of new condition";

//----------------------------------------------------------------------

/**
 * Parameter holding the condition titles to be merged. 
 */

	private Object [] condTitlesToMergs;

//----------------------------------------------------------------------

/**
 * Parameter holding the new condition title. 
 */
	
	private String newTitle;

//----------------------------------------------------------------------

/**
 * Creates a condition merging operation.
 *
 * @param inStore the master data object.
 */
 
	public CondMergeOp(MainData inStore) { super(inStore,true); }
	
//----------------------------------------------------------------------

/**
 * The method does the actual processing (see <code>doYourThing()</code>
 * from <code>Operation</code>).
 * @return True iff the operation has finished successfully.
 */
 
	public boolean doYourThing() {

		try {
		
			String [] newCondTitles = createNewCondTitles();

			// extractInput has already rejected unknown titles, so every index here is
			// non-negative.
			int [] indicesOfColsToMerge = new int[condTitlesToMergs.length];
			for (int i=0; i<condTitlesToMergs.length; i++) 
				indicesOfColsToMerge[i] = study.getConditionIndex(condTitlesToMergs[i].toString());

			// The indices are sorted because binarySearch below needs a sorted array, and because
			// the lowest index marks where the merged column goes.
			Arrays.sort(indicesOfColsToMerge);
			
			FloatMatrix newMatrix = new FloatMatrix();

			int conds = study.sizeConditions();
			// Example: 10 conditions with 3 merged leave 7 kept columns plus 1 merged column, 8 in
			// all.
			int newNumOfConds = conds - condTitlesToMergs.length + 1;
			int probes = study.sizeProbes();
			for (int rowInd=0; rowInd<probes; rowInd++) {

				float [] row = study.getDataRow(rowInd);
			
				float [] newRow = new float[newNumOfConds];
				
				int j=0;
				for (int colInd=0; colInd<conds; colInd++) {
				
					// The merged value is written once, at the position of the lowest merged
					// column. Example: merging {4,1} out of 6 gives c0, merged, c2, c3, c5.
					if (Arrays.binarySearch(indicesOfColsToMerge, colInd) < 0) 
						// this is a column to be saved
						newRow[j++] = row[colInd];
					else if (indicesOfColsToMerge[0] == colInd)
						// this is the first column to be merged
						newRow[j++] = calcNewEntry(row,indicesOfColsToMerge);
				}
				
				newMatrix.addRow(newRow);
			}
		
			sol = new CondMergeSol(Constants.MERGE_CONDS_SOL, "Condition Merge", getInfo(), input, newMatrix, newCondTitles, newTitle);

			// The merged condition takes the series of the first title in the input list, if that
			// title has one.
			String ser = study.getConditionSeries(condTitlesToMergs[0].toString());
			if (ser != null) ((CondMergeSol)sol).setMergedCondSeries(ser);
			return true;
		}
		catch (Exception e) { e.printStackTrace(); return false; }
	}
	
//----------------------------------------------------------------------

	/**
	 * Calculates the value for the new column entry given a row of
	 * values and the indices of the entries to be merged.
	 */
	
	private float calcNewEntry(float [] inRow, int [] inEntriesForMerge) {

		float res = 0f;
		
		// The merged value is the plain average of the selected entries. Example: 1, 2 and 6 give
		// 3.
		for (int i=0; i<inEntriesForMerge.length; i++)  res += inRow[inEntriesForMerge[i]];

		res /= inEntriesForMerge.length;
		
		return res;
	}
	
//----------------------------------------------------------------------

	private String [] createNewCondTitles() {

		int numOfConds = study.sizeConditions();
		String [] newCondTitles = new String[numOfConds - condTitlesToMergs.length + 1];

		int ind1 = numOfConds;
		ArrayList titlesToMergeList = new ArrayList();
		for (int i=0; i<condTitlesToMergs.length; i++) titlesToMergeList.add(condTitlesToMergs[i]);
		for (int i=0; i<condTitlesToMergs.length; i++) ind1 = Math.min(ind1, study.getConditionIndex(condTitlesToMergs[i].toString()));
		
		int j=0;
		for (int i=0; i<numOfConds; i++) {
		
			String title_i = study.getConditionTitle(i);

			// The new title is placed where the merged data go, at the lowest merged index. The
			// other merged titles are dropped.
			if (!titlesToMergeList.contains(title_i))
				newCondTitles[j++] = title_i;
			else if (i == ind1)
				newCondTitles[j++] = newTitle;
		}
		
		return newCondTitles;
	}
	
//----------------------------------------------------------------------

	protected void defineInputConstraints() {
	
		super.defineInputConstraints();
		// The list of conditions to merge is declared with the bounds 2 and 10000, and the new
		// title with the bounds 1 and 100.
		input.setArrParam(CONDS_TO_MERGE_INPUT, 2, 10000, true);
		input.setStringParam(NEW_COND_TITLE_INPUT, 1, 100, true);
	}

//----------------------------------------------------------------------

	protected boolean extractInput() {

		if (!super.extractInput()) return false;

		condTitlesToMergs = input.getArrVal(CONDS_TO_MERGE_INPUT);

		for (int i=0; i<condTitlesToMergs.length; i++) {

			// Failing early here, with a message naming the missing condition, keeps doYourThing
			// from looking up a negative index.
			if (study.getConditionIndex(condTitlesToMergs[i].toString()) < 0) {
			
				errMsg = "Cannot find condition " + condTitlesToMergs[i] + " in data.";
				return false;
			}
		}
		
		newTitle = input.getStrVal(NEW_COND_TITLE_INPUT);

		return true;
	}

//----------------------------------------------------------------------
	
	public ArrayList getInfo() {

		ArrayList res = new ArrayList();
		res.add("Conditions to be merged: " + Arrays.toString(condTitlesToMergs));
		res.add("Title of new condition: " + newTitle);

		return res;
	}

//----------------------------------------------------------------------

	public String getName() { return "Condition Merge"; }

}
