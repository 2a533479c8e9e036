// Stand-in for the maker's library class edu.tau.compbio.ds.MatrixDataWithDetection: the members this program calls.
package edu.tau.compbio.ds;

import edu.tau.compbio.expression.exceptions.InputMissmatchException;

/**
 * A matrix that also holds per-measurement detection calls (P/M/A) and their statistics.
 */
public interface MatrixDataWithDetection extends MatrixData {

	char[] getDetectionRow(int inRow);

	void addDetectionRow(char[] inDetectionRow, String inProbeId) throws InputMissmatchException;

	AttributeMatrix getDetectionCallsPercentagesMatrix();

	float[] getDetProbeStatRow(int inRow);

	float[][] getDetCallsCondStat();

	float getDetCondStat(int inCond, int inCol);
}
