// Stand-in for the maker's library class edu.tau.compbio.expression.ds.FloatMatrix: the members this program calls.
package edu.tau.compbio.expression.ds;

import edu.tau.compbio.expression.exceptions.IndexOutOfRangeException;
import edu.tau.compbio.expression.exceptions.InputMissmatchException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A growable matrix of float values (NaN = missing) stored by rows; added rows are kept by
 * reference, and getDataRow gives the stored row itself.
 */
public class FloatMatrix implements Cloneable {

	private ArrayList<float[]> rows = new ArrayList<float[]>();
	private int cols = 0;

	public FloatMatrix() {
	}

	/** An all-zero matrix of the given size. */
	public FloatMatrix(int inRows, int inCols) {
		cols = inCols;
		for (int i = 0; i < inRows; i++)
			rows.add(new float[inCols]);
	}

	public int countRows() {
		return rows.size();
	}

	public int countCols() {
		return cols;
	}

	/** The stored row, or null outside the matrix. */
	public float[] getDataRow(int inRow) {
		return inRow < 0 || inRow >= rows.size() ? null : rows.get(inRow);
	}

	/** A copy of the column. */
	public float[] getDataCol(int inCol) {
		float[] res = new float[rows.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = rows.get(i)[inCol];
		return res;
	}

	/** The value (NaN when missing), or null outside the matrix. */
	public Float getValue(int inRow, int inCol) {
		if (inRow < 0 || inRow >= rows.size() || inCol < 0 || inCol >= cols)
			return null;
		return rows.get(inRow)[inCol];
	}

	public void setValue(float inVal, int inRow, int inCol) throws IndexOutOfRangeException {
		if (inRow < 0 || inRow >= rows.size() || inCol < 0 || inCol >= cols)
			throw new IndexOutOfRangeException("No cell (" + inRow + "," + inCol + ") in a " + rows.size() + "x" + cols + " matrix");
		rows.get(inRow)[inCol] = inVal;
	}

	/** Replaces the row with the given array. */
	public void setDataRow(float[] inData, int inRow) throws InputMissmatchException, IndexOutOfRangeException {
		if (inRow < 0 || inRow >= rows.size())
			throw new IndexOutOfRangeException("No row " + inRow + " in a matrix of " + rows.size() + " rows");
		if (inData == null || inData.length != cols)
			throw new InputMissmatchException("A row of " + cols + " values is needed");
		rows.set(inRow, inData);
	}

	/** Appends the row; the first row of an empty matrix sets the number of columns. */
	public void addRow(float[] inData) throws InputMissmatchException {
		if (inData == null || (!rows.isEmpty() || cols > 0) && inData.length != cols)
			throw new InputMissmatchException("A row of " + cols + " values is needed");
		cols = inData.length;
		rows.add(inData);
	}

	public boolean hasMissingVals() {
		for (float[] row : rows)
			for (float v : row)
				if (Float.isNaN(v))
					return true;
		return false;
	}

	/** All rows (the stored arrays). */
	public Collection getWholeData() {
		return rows;
	}

	/** The largest value other than a missing one (NaN when there is none). */
	public float getMaxVal() {
		float res = Float.NaN;
		for (float[] row : rows)
			for (float v : row)
				if (!Float.isNaN(v) && !(v <= res))
					res = v;
		return res;
	}

	/** The smallest value other than a missing one (NaN when there is none). */
	public float getMinVal() {
		float res = Float.NaN;
		for (float[] row : rows)
			for (float v : row)
				if (!Float.isNaN(v) && !(v >= res))
					res = v;
		return res;
	}

	/** A deep copy. */
	public Object clone() {
		FloatMatrix res = new FloatMatrix();
		res.cols = cols;
		for (float[] row : rows)
			res.rows.add(row.clone());
		return res;
	}
}
