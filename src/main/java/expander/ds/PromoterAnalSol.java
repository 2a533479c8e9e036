/*
 * Holds the result of a promoter analysis as an enrichment solution. On top of what EnrichmentSol
 * stores, it keeps a table of hit start positions per gene and TF and a table of PWM lengths per
 * TF. Both constructors pass the promoter-analysis type constant up and store the two tables. The
 * range and correction accessors read the operation's input parameters instead of stored fields.
 * The sequence file path is set by neither constructor and stays null until setSeqsFilePath is
 * called.
 */
package expander.ds;

import edu.tau.compbio.ds.GeneSetsContainer;
import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import expander.events.GeneSetsContainerDetector;
import expander.util.Constants;

import java.util.ArrayList;
import java.util.Hashtable;

public class PromoterAnalSol extends EnrichmentSol {
    private Hashtable hitsHash;
    private Hashtable pwmsLengthHash;
    private int dummyVar = 0;
    private String seqsFilePath;

    public PromoterAnalSol(String inSolName, ArrayList inOpInfo, IOStorage inInput, String[] inTFNames, ArrayList<EnrichmentResult> inEnrichments, GeneSetsContainer inBaseSets, Hashtable inHitsHash, Hashtable inPwmsLengthHash) {
        super(inSolName, inOpInfo, inInput, Constants.PROMOTER_ANAL_SOL, inTFNames, inEnrichments, inBaseSets);
        hitsHash = inHitsHash;
        pwmsLengthHash = inPwmsLengthHash;
    }

    public PromoterAnalSol(String inSolName, ArrayList inOpInfo, IOStorage inInput, String[] inTFNames, ArrayList<EnrichmentResult> inEnrichments, String inBaseSetsKey, String inStudyID, GeneSetsContainerDetector inBaseSetsDetector, Hashtable inHitsHash, Hashtable inPwmsLengthHash) {
        super(inSolName, inOpInfo, inInput, Constants.PROMOTER_ANAL_SOL, inTFNames, inEnrichments, inBaseSetsKey, inStudyID, inBaseSetsDetector);
        hitsHash = inHitsHash;
        pwmsLengthHash = inPwmsLengthHash;
    }

    /**
     * Hits are keyed by the gene ID joined directly to the TF name with no separator, so gene "G1"
     * and TF "X" give the key "G1X". When no entry exists the result is null.
     */
    public int[] getHitsStartPoints(String inGeneID, String inTFName) {
        return (int[]) hitsHash.get(inGeneID + inTFName);
    }

    /**
     * Returns -1 as a sentinel when no PWM length is recorded for the TF.
     */
    public int getPWMLength(String inTFName) {
        Integer val = (Integer) pwmsLengthHash.get(inTFName);
        if (val == null) {
            return -1;
        }
        return val.intValue();
    }

    @Override
    public boolean arePValsCorrected() {
        IOStorage input = getOpInput();
        Object mtc = input.getVal("Multiple testing correction");
        // P-values count as corrected only when the setting is present, is not the library's
        // NO_CORRECTION object (compared by identity) and does not equal the Integer form of the
        // Constants value. A missing setting yields false.
        if (mtc != null && mtc != MultipleTestingCorrection.NO_CORRECTION && !mtc.equals(new Integer(Constants.NO_CORRECTION))) {
            return true;
        }
        return false;
    }

    /**
     * Both ends of the hit range come from the operation's input parameters rather than from this
     * object's fields.
     */
    public int getRangeStart() {
        IOStorage input = getOpInput();
        return input.getIntVal("Hits from");
    }

    public int getRangeEnd() {
        IOStorage input = getOpInput();
        return input.getIntVal("Hits to");
    }

    public String getSeqsFilePath() {
        return seqsFilePath;
    }

    public void setSeqsFilePath(String inSeqsFilePath) {
        seqsFilePath = inSeqsFilePath;
    }
}
