/*
 * Collapses the study's probe rows into one row per gene ID, with rows ordered by the first time
 * each gene ID is met while scanning probes. extractInput reads the merge mode as an integer and
 * refuses the unlogged mode on data that is not log2 or has failed the preprocessing check.
 * doYourThing accumulates each gene's row in a map keyed by ID, finishes the averages in a second
 * pass, and wraps the matrix, the ID list and the ID-to-gene map in a ProbeMergeSol. Probes that
 * lack gene info or a gene ID are skipped.
 */
package expander.operations;

import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.math.VecCalc;

import expander.ds.MainData;
import expander.ds.ProbeMergeSol;
import expander.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class ProbeMergeByGenesOp extends StudyOp {

	public static final String MERGE_TYPE_INPUT="Merge type input";
	public static enum MergeType {AVERAGE_CUR {
		public String toString() {return "Average over current values";}
	}, AVERAGE_EXP {
		public String toString() {return "Average over unlogged values";}
	}, HIGHEST_MED {
		public String toString() {return "Select probe with highest median";}
	};
	/**
	 * Names are built in ordinal order, so index i of the result is the integer the merge-type
	 * input must hold to select values()[i].
	 */
	public static String[] getNames() {
		MergeType[] types = values();
		String[] res = new String[types.length];
		for (int i = 0; i < res.length; i++) {res[i] = types[i].toString();}
		return res;
	}
};

	int numOfIds;
	int mergeType;
	
	public ProbeMergeByGenesOp(MainData inData) {
		super(inData,true);
	}

	@Override
	public boolean doYourThing() {
		
		try {
			if (!study.hasIDConvMap()) {
				errMsg = "No gene IDs have been loaded.";
				return false;
			}
			
			FloatMatrix newMatrix = new FloatMatrix();
			int conds = study.sizeConditions();
			int probes = study.sizeProbes();
		
			// All four collections use the gene ID as key or entry: the accumulated row, how many
			// probes carried the ID, the GeneData of the first such probe, and the first-seen
			// order that fixes row order.
			Hashtable<String,float[]> geneIDtoRowsMap = new Hashtable<String,float[]>();
			Hashtable<String,Integer> geneIDtoCounterMap = new Hashtable<String,Integer>();
			Hashtable<String,GeneData> newIdsToGeneMap = new Hashtable<String,GeneData>();
			ArrayList<String> newIDs = new ArrayList<String>();
			
			for (int i = 0; i < probes; i++) {
				
				ProbeData probe_i = study.getProbeData(i);
				int debug = 0;
				
				if (probe_i != null) {
					
					GeneData geneOf_i = probe_i.getGeneInfo();
					
					if (geneOf_i != null) {
						
						String geneId = geneOf_i.getID();
						if (geneId!=null) {
							
							float[] geneRow = geneIDtoRowsMap.get(geneId);
							int counter;
							
							//first time that geneId appears
							if (geneRow == null) {
								// The row starts at zeros, which the sums build on; the GeneData
								// kept for the ID is that of its first probe.
								geneRow = new float[conds];
								Arrays.fill(geneRow, 0.0f);
								geneIDtoRowsMap.put(geneId, geneRow);
								counter = 1;
								newMatrix.addRow(geneRow);
								newIDs.add(geneId);
								newIdsToGeneMap.put(geneId,geneOf_i);
							}
							
							//geneId has already shown up. 
							else {
								counter = geneIDtoCounterMap.get(geneId);
								counter++;
							}
							
							// The count rises for every probe carrying this ID, even one whose
							// data row is null, and later serves as the averaging divisor.
							geneIDtoCounterMap.put(geneId, counter);
							
							float[] probeRow = study.getDataRow(i);
							
							if (geneRow!=null && probeRow!=null) {
								
								if (mergeType == MergeType.HIGHEST_MED.ordinal()) {
									
									// The first probe must be copied regardless of median, because
									// the zeroed row has median 0: a first probe with median -1.5
									// would otherwise lose to the zeros. Later probes replace the
									// row only on a strictly higher median, so a tie keeps the
									// earlier probe.
									float median_i = (float)VecCalc.getPercentile(50, probeRow);
									float prev_med = (float)VecCalc.getPercentile(50, geneRow);
									
									//the first probe of a gene is always taken
									if (counter == 1 || median_i > prev_med) {
										for (int j = 0; j < conds; j++) {
											geneRow[j] = probeRow[j];
										}
									}									
								}
								
								else if (mergeType == MergeType.AVERAGE_EXP.ordinal()) {
									// Log2 values 1 and 3 sum here to 2 + 8 = 10, which the second
									// pass divides by 2 and logs back to log2(5) ≈ 2.32, whereas
									// the current-values mode gives 2.
									for (int j = 0; j < conds; j++) {
										geneRow[j] += Math.pow(2,probeRow[j]);
									}									
								}
								
								else {
									for (int j = 0; j < conds; j++) {
										geneRow[j] += probeRow[j];
									}
								}
							}
						}
					}
				}
			}
			
			numOfIds = newIDs.size();
						
			for (int i = 0; i < numOfIds; i++) {
				
				String id_i = newIDs.get(i).toString();
				
				if (id_i!=null) {
					float[] row_i = geneIDtoRowsMap.get(id_i);
					
					// Highest-median rows already hold one probe's values; the averaging modes
					// divide each sum by the probe count, and the unlogged mode then takes the
					// base-2 log.
					if (mergeType != MergeType.HIGHEST_MED.ordinal()) {
						
						int counter = geneIDtoCounterMap.get(id_i);
						
						for (int j = 0; j < conds; j++) {
							row_i[j] = row_i[j] / (float)counter;
						}
						
						if (mergeType == MergeType.AVERAGE_EXP.ordinal()) {
							float[] loggedRow = VecCalc.logVec(row_i, 2);
							for (int j = 0; j < conds; j++) {
								row_i[j] = loggedRow[j]; 
							}
						}
					}
				}
			}
			
			String[] newIdsArr = new String[newIDs.size()];
			for (int i = 0; newIdsArr.length > i; i++) {
				newIdsArr[i] = newIDs.get(i).toString();  
			}
			
			sol = new ProbeMergeSol(Constants.MERGE_PROBES_SOL, "Merge probes by gene ID", getInfo(), input, newMatrix, newIdsArr,newIdsToGeneMap);
			
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public ArrayList getInfo() {
		ArrayList<String> res = new ArrayList<String>();
		res.add(new StringBuilder("Number of rows in new matrix: ").append(numOfIds).toString());
		return res;
	}

	@Override
	public String getName() {
		return "Merge probes by gene ID";
	}

	@Override
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		input.setIntegerParam(MERGE_TYPE_INPUT, 0, 2, true);
		
	}

	@Override
	protected boolean extractInput() {
		if (!super.extractInput()) {return false;}
		
		mergeType = input.getIntVal(MERGE_TYPE_INPUT);
		
		// Reversing log2 with 2^x only fits log2 data, so this mode is refused for any other scale
		// and for data flagged by the preprocessing check below, each with its own message.
		if (mergeType == MergeType.AVERAGE_EXP.ordinal()) {
			
			if (study.getDataScale() != Constants.LOG2_DATA) {
				errMsg = "Data is not logged, please select a different merge option";
				return false;
			}
			
			else { 
				if (study.hasDataBeenPreprocessedUsing(9)) {
					errMsg = "Cannot unlog standardized values, please select a different merge option";
					return false;
				}
			}			
		}
		
		return true;
	}
}
