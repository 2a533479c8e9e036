/*
 * Computes principal components of the study matrix, or of its inverted view when invData(true)
 * was called first. The results are exposed through a PCATransform whose point names are probe ids
 * or condition titles to match.
 */
package expander.operations;

import edu.tau.compbio.algorithm.PCA;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.io.IOStorage;

import expander.ds.InvertedMatrix;
import expander.ds.MainData;
import expander.ds.PCATransform;
import expander.ds.Solution;
import expander.util.SerialNumberGenerator;

public class PCAOp extends StudyOp
{

/////////operation fields that have fields from input /////////////
	float[][] resVecs;
	
	private boolean inverseData = false; //PCA of the inverse data is carried out

public PCAOp(MainData inStore)
	{
	super(inStore,false);
	}

public float[][] getResVecs()
	{
	return resVecs;
	}

public boolean doYourThing()
	{
	// Results are cached: once a run succeeds, later calls return at once, so calling invData
	// afterwards does not recompute.
	if (resVecs != null)
		return true; //this operation has already been successfully executed
	
	PCA pcaCalc = new PCA();
	IOStorage calcInput = pcaCalc.getInputStorage();
	MatrixData iptMat = study;
	if (inverseData)
		iptMat = new InvertedMatrix(iptMat);
	if (!calcInput.setParamVal("Matrix data",iptMat))
		return false;
	if (!pcaCalc.operate())
		return false;
	resVecs = pcaCalc.getResVecs();
	
	return true;
	}


/**
 * Each call advances the serial counter, and every getSolution call makes one.
 */
protected String getSolName()
	{
	SerialNumberGenerator sng = store.getSerialNumberGenerator(study.getUniqueID() + "PCA");
	String transformAddition = " on probes ";
	if (inverseData)
		transformAddition =" on conditions ";
	return ("PCA" + transformAddition + study.getInd() + "." + sng.getNextNumber());
	}



public Solution getSolution()
	{
	String[] pointNames = null;
	if (inverseData)
		pointNames = (study.getConditionTitles());
	else
		{
		pointNames = new String[study.sizeProbes()];
		// Probe ids become point names in list order, in an array sized by sizeProbes.
		pointNames = (study.getProbeIds().toArray(pointNames));
		}
	PCATransform sol =  new PCATransform(getSolName(), resVecs,
			pointNames,input);
	sol.setDataInverted(inverseData);
	return sol;
	}


public String getName()
	{
	return "PCA";
	}



public void invData(boolean inv)
	{
	inverseData = inv;
	}
	
}
