/*
 * Gathers numeric codes, defaults and fixed settings as static fields: platform, data-type and
 * scale codes, field sizes, toolbar items hidden by default in two matrix viewers, color schemes,
 * display value ranges, solution type ids, multiple-testing correction codes and highlight colors.
 * Most fields are final. ALLOW_THREADING and MAX_MATRIX_SIZE_FOR_CHACHING are not, so any code can
 * reassign them at run time, and every later reader then sees the new value.
 */
package expander.util;

import edu.tau.compbio.gui.display.SimilarityMatrixViewer;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * EXPANDER - utility class
 * Defines global constants for the entire EXPANDER
 *
 *
 */

public final class Constants {
    /**
     * This field is package-private, so only classes in expander.util can refer to this tolerance.
     */
    static final float EPSILON = 1.0e-5f;

    public static final int LINUX_UNIX = 0;
    public static final int WIN95 = 1;
    public static final int WIN_DEF = 2;

    public static boolean ALLOW_THREADING = true;
    /*
     * Data types
    */
    public static final int RELATIVE_VALS_DATA = 0;
    public static final int ABS_VALS_DATA = 1;

    public static final int COUNTS_DATA = 2;

    public static final int PEAKS_DATA = 3;

    /**
     * The scale codes reuse the data-type numbers: LOG2_DATA is 1 like ABS_VALS_DATA, and
     * Z_SCORES_DATA is 0 like RELATIVE_VALS_DATA. A stored int therefore means something only
     * together with the group it came from.
     */
    public static final int LOG2_DATA = 1;
    public static final int ORIGINAL_VALS_DATA = 2;

    public static final int Z_SCORES_DATA = 0;

    /**
     * CONDITION and PROBE are 0 and 1, and the two missing-value estimation codes below reuse that
     * same pair.
     */
    public static final int CONDITION = 0;

    public static final int PROBE = 1;

    public static final int MANUAL_MISSING_VAL_ESTIMATION = 0;

    public static final int KNN_MISSING_VAL_ESTIMATION = 1;
    /*
   * Graphics
   */
    public static final int STATUS_LINE_SIZE = 48;
    public static final int SHORT_NAME_FIELD_SIZE = 12;

    public static final int NAME_FIELD_SIZE = 25;
    public static final int NUM_FIELD_SIZE = 5;

    public static final int MAX_FILE_LIST_LENGTH = 6;

    /*
     by default no toolbar of simple matrix viewer
     will contain color control
    */
    private static final SimpleMatrixDataViewer.ToolBarItem[] DEFAULT_HIDDEN_MATRIX_TOOLBAR_ITEMS;

    /**
     * Both arrays are private; only the two Collection fields below are public, each a new
     * ArrayList filled from its array.
     */
    private static final SimilarityMatrixViewer.ToolBarItem[] DEFAULT_HIDDEN_SIM_MATRIX_TOOLBAR_ITEMS;

    static {
        // This static block must stay above the two Collection fields. Static initializers run in
        // textual order, so moving those fields above it would pass still-null arrays to
        // Arrays.asList, and class initialization would fail.
        DEFAULT_HIDDEN_MATRIX_TOOLBAR_ITEMS = new SimpleMatrixDataViewer.ToolBarItem[]{SimpleMatrixDataViewer.ToolBarItem.FIT_FRAME_TOOL, SimpleMatrixDataViewer.ToolBarItem.SWITCH_PAT_TOOL, SimpleMatrixDataViewer.ToolBarItem.SAVE_IMAGE_TOOL, SimpleMatrixDataViewer.ToolBarItem.EXT_VALS_TOOL, SimpleMatrixDataViewer.ToolBarItem.COLOR_THRESHOLDS_TOOL};

        DEFAULT_HIDDEN_SIM_MATRIX_TOOLBAR_ITEMS = new SimilarityMatrixViewer.ToolBarItem[]{SimilarityMatrixViewer.ToolBarItem.FIT_FRAME_TOOL, SimilarityMatrixViewer.ToolBarItem.HIGHLIGHT_TOOL, SimilarityMatrixViewer.ToolBarItem.SAVE_IMAGE_TOOL};
    }

    /**
     * new ArrayList copies the items, so adding to or removing from this shared list leaves the
     * private array unchanged, yet the change is seen by every user of the field. It holds five
     * matrix items, against three in the similarity list.
     */
    public static final Collection DEF_MATRIX_HIDDEN_TOOLBAR_ITEMS = new ArrayList(Arrays.asList(DEFAULT_HIDDEN_MATRIX_TOOLBAR_ITEMS));

    public static final Collection DEF_SIM_MATRIX_HIDDEN_TOOLBAR_ITEMS = new ArrayList(Arrays.asList(DEFAULT_HIDDEN_SIM_MATRIX_TOOLBAR_ITEMS));

    // Color control options
    public static final int GE_RANGE_COLOR_CTRL = 1;
    public static final int EXT_VALS_COLOR_CTRL = 0;
    // colors
    public static final int GREEN_RED_COLORING = 1;

    public static final int YELLOW_BLUE_COLORING = 2;

    /**
     * The default is GREEN_RED_COLORING, which is 1; to switch the default, point it at
     * YELLOW_BLUE_COLORING (2) rather than writing the number directly.
     */
    public static final int DEF_MATRIX_COLOR_SCHEME = GREEN_RED_COLORING;

    public static final boolean INTERNAL_VER = false;

    public static int MAX_MATRIX_SIZE_FOR_CHACHING = 10000;

    // Normalization types
    public static final int RMA = 0;

    public static final int GC_RMA = 1;

    // Ranking Parameters
    public static final int SIGNAL_TO_NOISE_RP = 0;
    public static final int CLASS_DIFF_RP = 1;
    public static final int CLASS_LOG_RATIO_RP = 2;
    public static final int CLASS_RATIO_RP = 3;

    /* Solution types of data sheet matrix views.
     */
    public static final int PROBE_CLUST_SOL = 0;
    public static final int GENE_CLUST_SOL = 1;
    public static final int PCA_SOL = 2;
    public static final int PROBES_FOLD_FILTER_SOL = 3;
    public static final int PROBES_VAR_FILTER_SOL = 4;
    public static final int PROBES_IMP_FILTER_SOL = 5;
    public static final int CONDS_FILTER_SOL = 6;
    public static final int QUAN_NORMALIZATION_SOL = 7;

    public static final int NB_NORMALIZATION_SOL = 8;
    public static final int STANDARDIZATION_MEAN0_STD1_SOL = 9;
    public static final int DATA_SCATTER_SOL = 10;
    public static final int FUNC_ANAL_SOL = 11;
    public static final int PROMOTER_ANAL_SOL = 12;
    public static final int HIERARCHICAL_CLUSTERING_SOL = 13;
    public static final int PROBE_BICLUST_SOL = 14;
    public static final int CLUST_MATRIX_SOL = 15;
    public static final int UNDO_LOG_SOL = 16;
    public static final int KNN_SOL = 17;
    public static final int CLASSIFIER = 18;
    public static final int KNN_CLASSIFIER = 19;
    public static final int CLASSIFICATION = 20;
    public static final int PROBES_TTEST_FILTER_SOL = 21;
    public static final int LOG_DATA_SOL = 22;
    public static final int MERGE_CONDS_SOL = 23;
    public static final int STANDARDIZATION_FIXED_NORM_SOL = 24;
    public static final int DIVIDE_BY_BASE_SOL = 25;
    public static final int PROBES_DETECTION_FILTER_SOL = 26;
    public static final int MERGE_PROBES_SOL = 27;
    public static final int GENERAL_ENRICHMENT_SOL = 28;
    public static final int NETWORK_CLUST_SOL = 29;
    public static final int LOC_ANAL_SOL = 30;
    public static final int MIR_ANAL_SOL = 31;
    public static final int KEGG_ANAL_SOL = 33;
    public static final int FLOORING_SOL = 34;
    public static final int DIFF_EXP_GROUPING_SOL = 35;
    public static final int TTEST_SOL = 36;
    public static final int SAM_SOL = 37;
    public static final int BEST_SEPARATOR_FILTER_SOL = 38;
    public static final int CONDS_REORDER_SOL = 39;
    public static final int AMADEUS_SOL = 40;
    public static final int WIKI_ANAL_SOL = 41;
    public static final int GSEA_SOL = 42;
    public static final int GENE_RANKS_SOL = 43;
    public static final int RANKSUM_SOL = 44;
    public static final int EDGE_R_DIFF_SOL = 45;
    public static final int CHIP_SEQ_SOL = 46;
    public static final int DISTRIB_COMP_SOL = 47;


    /**
     * Each TOP/BOTTOM pair gives an upper and a lower value. The cDNA, standardized and fixed-norm
     * pairs are symmetric about zero (for example -2 to 2); the relative, oligo and logged oligo
     * pairs are not (for example 40 to 1000 for oligo).
     */
    public static final float CDNA_TOP_MATRIX_VAL = 3.2f;
    public static final float CDNA_BOTTOM_MATRIX_VAL = -3.2f;

    public static final float RELATIVE_TOP_MATRIX_VAL = 10;
    public static final float RELATIVE_BOTTOM_MATRIX_VAL = 0;

    public static final float OLIGO_TOP_MATRIX_VAL = 1000;
    public static final float OLIGO_BOTTOM_MATRIX_VAL = 40;

    public static final float OLIGO_LOGGED_TOP_MATRIX_VAL = 10;
    public static final float OLIGO_LOGGED_BOTTOM_MATRIX_VAL = 5.3f;

    public static final float STAND_DATA_TOP_MATRIX_VAL = 2;
    public static final float STAND_DATA_BOTTOM_MATRIX_VAL = -2;

    public static final float FIXED_NORM_DATA_TOP_MATRIX_VAL = 1;
    public static final float FIXED_NORM_DATA_BOTTOM_MATRIX_VAL = -1;


    // Display options ...
    // Enrichment
    public static final boolean HIST_COMMON_SCALE_DEF = true;
    public static final boolean MINIMAL_ENRICHMENT_DISPLAY_DEF = false;
    // Pattern
    public static final boolean PATTERN_COMMON_SCALE_DEF = true;
    public static final boolean GROUP_VIEW_STANDARDIZED_DEF = true;
    // Plots
    public static final boolean Y_AXIS_ON_ZERO_DEF = true;

    /*
    * Supported gene identification schemes of chip-seq data
    */
    public static final int GENE_ID = 0;
    public static final int GENE_SYMBOL = 1;
    public static final int PROBE_ID = 2;

    /**
     * These three ints are the ordinal() positions of MultipleTestingCorrection constants, fixed
     * when this class initializes. Reordering that enum changes the numbers, so an int stored
     * earlier may then map to a different correction.
     */
    public static final int BONFERONI = MultipleTestingCorrection.BONFERRONI_CORRECTION.ordinal();

    public static final int NO_CORRECTION = MultipleTestingCorrection.NO_CORRECTION.ordinal();

    public static final int FDR_CORRECTION = MultipleTestingCorrection.FDR.ordinal();

    /**
     * Full red and full blue with no green, which gives magenta.
     */
    public static final Color BACK_NODES_BG_COLOR = new Color(255, 0, 255);
    public static final Color GENES_HIGHLIGHT_COLOR = Color.orange;
    // Enrichment of over/under represented genes ...
    public static final int OVER_REPRESENTED = 0;
    public static final int UNDER_REPRESENTED = 1;
    // Transcription start (TSS)/end site (TTS)
    public static final int TSS_END = 0;
    public static final int TTS_END = 1;
}
