/*
 * Extends a normalization result with the condition titles produced by merging conditions and the
 * title of the merged condition. The constructor does not set the merged series name; it stays
 * null until setMergedCondSeries is called.
 */
package expander.ds;

import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.io.IOStorage;

import java.util.ArrayList;

/**
 * <p>Title: Expander</p>
 * <p>Description: A data structure to hold the results of a condition merging algorithm</p>
 */
public class CondMergeSol extends NormalizationSol
{
    private String[] condTitles;
    private String mergedCondTitle;
    private String mergedCondSeries;

    public CondMergeSol(int inType, String inSolName, ArrayList inOpInfo,
        IOStorage inInput, FloatMatrix inResMatrix, String[] inNewCondTitles, String inMergedCondTitle)
    {
      super(inType, inSolName, inOpInfo, inInput, inResMatrix);
      // The title array is stored by reference and is returned as-is by getCondTitles.
      condTitles = inNewCondTitles;
      mergedCondTitle = inMergedCondTitle;
    }

    public String[] getCondTitles()
    {
      return condTitles;
    }

    public String getMergedCondSeries() {
        return mergedCondSeries;
    }

    public void setMergedCondSeries(String mergedCondSeries) {
        this.mergedCondSeries = mergedCondSeries;
    }

    public String getMergedCondTitle() {
        return mergedCondTitle;
    }

}
