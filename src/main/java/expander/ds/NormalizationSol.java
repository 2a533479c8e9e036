package expander.ds;

import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.io.IOStorage;

import java.util.ArrayList;

/**
 * Solution of a normalization step, optionally holding a copy of the resulting matrix.
 */
public class NormalizationSol extends GeneralSolution{

	private FloatMatrix resMatrixCopy;
	private boolean saveSpaceMode=false;
	
	public NormalizationSol(int inType, String inSolName, ArrayList inOpInfo, IOStorage inInput,
			FloatMatrix inResMatrix)
	{
		super(inType,inSolName,inOpInfo,inInput);
		// A null matrix leaves the copy null. Otherwise a clone is stored rather than the caller's
		// reference.
		if (inResMatrix!=null)
			resMatrixCopy = (FloatMatrix)inResMatrix.clone();
		
	}

	public FloatMatrix getResMatrixCopy() {
		return resMatrixCopy;
	}
	
	
	/**
	 * setSaveSpaceMode
	 * store this solution to disc
	 * @param slim - slim ds means a mode in which this ds is only used to store
	 * the transformation parameters, and not the remaining info that was part of the original pcl;
	 * when slim mode is used and the information is stored to disc, the original pcl
	 * is needed, thus we have the information that we need in the orginal one
	 * and only extract the transformation parameters when saving the ds 
	 */
	public void setSaveSpaceMode(boolean slim)
	{
		saveSpaceMode = slim;
	}

	public boolean getSaveSpaceMode()
	{
		return saveSpaceMode;
	}
	
	/**
	 * Drops the stored matrix. getResMatrixCopy returns null afterwards.
	 */
	public void looseWeight()
	{
		resMatrixCopy=null;
	}
	
}
