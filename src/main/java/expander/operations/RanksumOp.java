/*
 * Selects probes that separate two condition groups with a Mann-Whitney rank-sum test from Apache
 * Commons Math. extractInput needs exactly two condition groups and reads an optional p-value
 * threshold and correction method. doYourThing labels the groups' conditions as series in a
 * StudyWrapper and calls getDifferentiallyExpressed. That method has calculatePValues fill
 * per-probe p-value, U and group-mean arrays, then corrects the p-values and keeps probes at or
 * under the threshold. doYourThing then drops probes that run against the requested direction,
 * maps p-values, scores, mean differences and fold changes by probe ID, ranks them, and builds a
 * DiffExpSol.
 */
package expander.operations;

import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.expression.algo.TTestAnalysis;
import edu.tau.compbio.math.VecCalc;
import edu.tau.compbio.stat.FDRPvalueCorrectionAlgo;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import expander.ds.DiffExpSol;
import expander.ds.MainData;
import expander.ds.StudyWrapper;
import expander.util.Constants;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.math3.stat.inference.MannWhitneyUTest;

/**
 * Feature selection separating between two condition groups, using
 * an initial threshold p-value and producing candidate gene sets for further processing.
 */
public class RanksumOp extends FeatureSelOp {
	
	/**
	 * Input parameter name for the threshold p-value.
	 */
	public static final String THRESH_PVAL_INPUT = "Threshold p-Value";
	/**
	 * Multiple testing correction method input.
	 */
	public static final String MTC_INPUT = "Multiple testing correction";
	/**
	 * Multiple testing correction: none.
	 */
	public static final int NO_MTC = 0;
	/**
	 * Multiple testing correction: FDR.
	 */
	public static final int FDR_MTC = 1;
	/**
	 * Multiple testing correction: Bonferroni.
	 */
	public static final int BONFERRONI_MTC = 2;
	

	private String[] groupACondTitles;
	private String[] groupBCondTitles;
	/**
	 * Default 1 keeps every probe whose corrected p-value is at most 1 when no threshold is given.
	 */
	private float threshPVal = 1f;
	/**
	 * Used when no correction input is present.
	 */
	private MultipleTestingCorrection mtc = MultipleTestingCorrection.FDR;
	
	
	/**
	 * Per-probe results of the last calculatePValues call, indexed in the probe order of the data
	 * passed to it; doYourThing reads them through the wrapper's probe index, so they must come
	 * from that same wrapper.
	 */
	private float[] _scores;
	private float[] _mean1;
	private float[] _mean2;
	private double[] _pvals;
	private double[] _correctedPVals;
	
	
	/**
	 * @param inData The main data content, including the winner solution.
	 */
	public RanksumOp(MainData inData) {
		super(inData);
	}

	/**
	 * Runs the algorithm and creates the (enwrapping) solution.
	 */
	public boolean doYourThing() {
		System.out.println("Starting ranksum doYourThing...");
		System.out.println("Generating study wrapper...");
		// Group A conditions get series "SerA" and group B conditions "SerB" on this wrapper.
		StudyWrapper studyW = new StudyWrapper(study);				
		//define the condition series, for Mann-Whitney test
		for (int i=0; i<groupACondTitles.length; i++) studyW.setConditionSeries(groupACondTitles[i].toString(), "SerA");
		for (int i=0; i<groupBCondTitles.length; i++) studyW.setConditionSeries(groupBCondTitles[i].toString(), "SerB");

		System.out.println("Cond groups defined...");

		//generate the surviving probes list
		AbstractList<String> surviversByPval = null;
		TTestAnalysis.Direction testDirection;
        // Any direction other than up or down falls back to a two-sided selection.
        switch(direction) {
        	case UPREGULATION:
        		testDirection = TTestAnalysis.Direction.UP_REGULATED;
        		break;
            case DOWNREGULATION:
        		testDirection = TTestAnalysis.Direction.DOWN_REGULATED;
        		break;
            default:
        		testDirection = TTestAnalysis.Direction.DIFFERENTIALLY_REGULATED;
        		break;
		}
		// SerB is passed first, so _mean1 is group B's mean and _mean2 is group A's. If B averages
		// 6 and A averages 3, the mean difference is 3 and the fold change is 2 (on a log2 study
		// 2^3 = 8). A zero A mean gives an infinite or NaN float ratio, not an exception.
		surviversByPval = getDifferentiallyExpressed(studyW, "SerB", "SerA", threshPVal);
		int allSurvsSize = surviversByPval.size();
	
		survivers = surviversByPval;
		Hashtable<String,Double> survsToPvals = new Hashtable();
		Hashtable<String,Float> survsToScores = new Hashtable();
		Hashtable<String,Float> survsToFoldChange = new Hashtable();
		Hashtable<String,Float> survsToMeanDiffs = new Hashtable();
		for (int i=0; i<allSurvsSize; i++) {
			String surv = (surviversByPval.get(i));
			int ind = studyW.getProbeIndex(surv);
			// _mean1 holds group B, so "up" keeps only probes whose B mean exceeds A's: means 5
			// and 4 pass for up and fail for down. Equal means fail both one-sided directions but
			// pass the two-sided one. The Commons Math p-value is two-sided, so this is the only
			// place direction is applied.
			if ((testDirection == TTestAnalysis.Direction.UP_REGULATED && _mean1[ind] <= _mean2[ind])
					|| (testDirection == TTestAnalysis.Direction.DOWN_REGULATED && _mean1[ind] >= _mean2[ind])) continue;
			survsToPvals.put(surv, _pvals[ind]);
			survsToScores.put(surv, _scores[ind]);
			survsToMeanDiffs.put(surv, _mean1[ind]-_mean2[ind]);
			survsToFoldChange.put(surv, study.getDataScale() == Constants.LOG2_DATA ? (float)Math.pow(2, _mean1[ind]-_mean2[ind]) : _mean1[ind]/_mean2[ind]);
		}

		System.out.println("Comparing survivers..");
		   
		//create the comparator
		SurviversComparator comp = new SurviversComparator(survsToPvals);
		
		// Only probes that passed both the threshold and the direction filter reach ranking,
		// through the keys of the p-value table.
		survivers = getBestSurvivers(comp, survsToPvals.keySet().toArray(), survsToFoldChange);
		
		//info array for the solution
		ArrayList opInfo = getInfo();
		
		//generate the solution
		System.out.println("Generating Sol...");
		sol = new DiffExpSol(opInfo,input,Constants.RANKSUM_SOL, 
				survivers, survsToPvals, survsToFoldChange, survsToMeanDiffs,survsToScores);
		
		//set title
		((DiffExpSol)sol).setSolName("Ranksum test");

		
		System.out.println("Ending doYourThing...");
		
		return true;
	}



	public ArrayList<String> getInfo() {
		ArrayList<String> opInfo = super.getInfo();
		// Threshold and correction lines appear when a threshold below 1 was set or
		// expectedNumOfSurvivers is Integer.MAX_VALUE; the default threshold with a finite
		// expected count adds neither.
		if ((threshPVal < 1f)||(expectedNumOfSurvivers == Integer.MAX_VALUE)) {
			opInfo.add(new StringBuilder("Threshold p-Value: ").append(threshPVal).toString());
			opInfo.add(new StringBuilder("Multiple testing correction: ").append(mtc.toString()).toString());
		} 		
		return opInfo;
	}

	protected void defineInputConstraints() {
		super.defineInputConstraints();
		input.setFloatParam(THRESH_PVAL_INPUT,0f,1f, false);
		input.setIntegerParam(MTC_INPUT,0,2,false);
	}

	protected boolean extractInput() {
		System.out.println("Extracting input..");
		if (!super.extractInput()) return false;
		//extract group info
		ArrayList keys = condGroups.getOrderedKeys();
		// The first ordered key is group A and the second group B; any other number of groups is
		// rejected.
		if (keys.size()!=2) {errMsg = "Expecting 2 condition groups"; return false;}
		groupACondTitles = condGroups.get(keys.get(0));
		groupBCondTitles = condGroups.get(keys.get(1));
		//extract the threshold p-value, if needed
		if (input.containsField(THRESH_PVAL_INPUT)) {
			threshPVal = input.getFloatVal(THRESH_PVAL_INPUT);
		}
		if (input.containsField(MTC_INPUT)) {
			int mtcInt = input.getIntVal(MTC_INPUT);
			// 0 selects no correction, 2 Bonferroni, and 1 or any other value FDR.
			switch (mtcInt) {
			case NO_MTC:
				mtc = MultipleTestingCorrection.NO_CORRECTION;
				break;
			case BONFERRONI_MTC:
				mtc = MultipleTestingCorrection.BONFERRONI_CORRECTION;
				break;
			default:
				mtc = MultipleTestingCorrection.FDR;
				break;
			}
		}
		return true;
	}


	public void calculatePValues(MatrixData data, String[] sers1, String[] sers2) {
		_pvals = new double[data.sizeProbes()];
		_scores = new float[data.sizeProbes()];
		_mean1 = new float[data.sizeProbes()];
		_mean2 = new float[data.sizeProbes()];
		// A condition is counted once per matching name, so one whose series appears twice in a
		// list, or in both lists, is counted each time; conditions without a series are skipped.
		int n1=0; 
		int n2=0;
		for (int k=0; k<data.sizeConditions(); k++) {
			for (int j=0; j<sers1.length; j++) if (data.getConditionSeries(k)!=null && data.getConditionSeries(k).equals(sers1[j])) n1++;
			for (int j=0; j<sers2.length; j++) if (data.getConditionSeries(k)!=null && data.getConditionSeries(k).equals(sers2[j])) n2++;
		}
		
		int inds1[] = new int[n1];
		int inds2[] = new int[n2];
		double vec1[] = new double[n1];
		double vec2[] = new double[n2];
		float prof[];
		int df=-1;
		int count1=0,count2=0;
		// This pass repeats the same matching, so the fill counts equal the array sizes above, and
		// indices stay in condition order.
		for (int i=0; i<data.sizeConditions(); i++) {
			for (int j=0; j<sers1.length; j++) if (data.getConditionSeries(i)!=null && data.getConditionSeries(i).equals(sers1[j])) inds1[count1++] = i;
			for (int j=0; j<sers2.length; j++) if (data.getConditionSeries(i)!=null && data.getConditionSeries(i).equals(sers2[j])) inds2[count2++] = i;
		}	
		
		//make P-Values array
		
		MannWhitneyUTest test = new MannWhitneyUTest();
		
		for (int i=0; i<data.sizeProbes(); i++)
		{
			prof = data.getDataRow(i);
			for (int pos=0; pos<inds1.length; pos++)
				vec1[pos] = prof[inds1[pos]];
			for (int pos=0; pos<inds2.length; pos++)
				vec2[pos] = prof[inds2[pos]];
			// The p-value is narrowed to float before it is stored in the double array.
			_pvals[i] = (float)test.mannWhitneyUTest(vec1, vec2);
			_scores[i] = (float)test.mannWhitneyU(vec1, vec2);
			_mean1[i] = (float)(VecCalc.average(vec1));
			_mean2[i] = (float)(VecCalc.average(vec2));
		}
	}
	public AbstractList<String> getDifferentiallyExpressed(MatrixData data, String sers1, String sers2, float thresh)
	{
		// Single series names are wrapped as one-element arrays.
		calculatePValues(data, new String[] {sers1}, new String[] {sers2});
		float thresh2Use = thresh;

		// With no correction the corrected array is the same array as _pvals.
		_correctedPVals = _pvals;
		if (mtc.equals(MultipleTestingCorrection.BONFERRONI_CORRECTION))
		{
			// Bonferroni scales each p-value by the probe count, so with 1000 probes a raw 0.00004
			// becomes 0.04.
			_correctedPVals = VecCalc.scaleVec(_pvals,_pvals.length);
		}
		else if (mtc.equals(MultipleTestingCorrection.FDR))
		{
			_correctedPVals = FDRPvalueCorrectionAlgo.correctPvalues(_pvals);
		}
		AbstractList<String> outList = new ArrayList();
		AbstractList<Integer> inds=null;
		
		// Selection is inclusive and follows probe index order; a NaN corrected p-value fails the
		// comparison and is left out.
		for (int i=0; i<_correctedPVals.length; i++)
		if (_correctedPVals[i]<=thresh)
		{
			outList.add(data.getProbeId(i));
			
		}
		return outList;
	}
}
