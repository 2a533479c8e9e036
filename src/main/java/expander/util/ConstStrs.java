/*
 * Holds the user-visible text of the application as public static final fields: directory names,
 * data and window titles, about and notice text, error and status messages, algorithm and solution
 * labels, and several choice lists. Nothing here has behavior, so other code reads the fields
 * directly. The String fields cannot change, but the arrays are final only as references, so any
 * caller can still replace their elements.
 */
package expander.util;

import edu.tau.compbio.ds.MatrixDataStudy;

/**
 * Contains all constant string
 *
 */
public class ConstStrs {

    /**
     * Each directory name below ends with a slash, so a file name can be added by plain
     * concatenation, for example orgFilesLoc + "x.txt" gives "organisms/x.txt"; location itself is
     * a relative path, not an absolute one.
     */
    public static final String location = "./";
    public static final String imgIconDirName = "images/";
    public static final String orgFilesLoc = "organisms/";
    public static final String pwmFilesLoc = "pwmFiles/";
    public static final String promsDirName = "promoters/";

    public static final String LOADED_NETWORK_TITLE = "Network";
    public static final String DEF_GE_DATA_NAME = "GE Data";

    public static final String CHIP_SEQ_DATA_NAME = "Chip-Seq Data";

    public static final String DEF_GENE_SETS_DATA_NAME = "Gene Groups Data";
    public static final String DATA_VIEW_NAME = "Datasheet";
    public static final String DEFAULT_SESSION_NAME = "Default Session";

    public static final String FRAME_TITLE_PREFIX = "xpander6";

    /**
     * The R executable name comes in two forms, with the .exe extension for Windows and without it
     * for Linux, so code that picks one has to know the platform first.
     */
    public static final String R_EXE_FILE_NAME_WIN = "R.exe";
    public static final String R_EXE_FILE_NAME_LIN = "R";

    public static final String R_AUTO_INSTALL_MSG = "Automatically install R required packages (eisa,samr,affy,impute)?";
    public static final String VERSION = "6.5";
    /**
     * VERSION is joined into ABOUT_MESSAGE, so editing VERSION also updates the about text; the \n
     * escapes split the message into separate lines when it is shown.
     */
    public static final String ABOUT_MESSAGE = " EXPANDER - EXPression ANalyzer and DisplayER\n Gene expression analysis and visualization tool\n Version " + VERSION + " \n Developed at Alex Doe's Computational Genomics Group, Tel Aviv University \n Copyright:" + "  Tel Aviv University, 2003.";

    public static final String EXTERNAL_MODULES_NOTICE = "This product uses the FreeHEP Java Library, which is distributed under the LGPL license \n For details see http://www.gnu.org/copyleft/lesser.html.\nFreeHEP copyright holders: CERN, Geneva, Switzerland SLAC, Stanford, California, U.S.A.\nUniversity of California Santa Cruz, U.S.A";

    public static final String NO_SESSION = "Current session is empty";

    public final static String NO_SETS_SOLS = "There are no gene groups associated with the currently active data.";
    public final static String NO_CLASSIFIERS = "There are no classifiers associated with the currently active data.";
    public final static String NO_ENRICHMENT_SOLS = "Active data sheet contains no enrichment solutions.";
    public final static String NO_CLUSTERS_SOLS = "Active data sheet contains no clustering solutions";
    public final static String NO_OPEN_VIEWS = "There are currently no open views";

    public final static String ILLEGAL_PROM_ANAL_HITS_RANGE = "Illegal promoter analysis hits range";

    public final static String ERR_OPENING_HELP = "Error while opening help documentation";
    public static final String CANNOT_APPLY_FILTER_ON_STUDY = "Cannot apply filter on study ";


    public static final String UNIDENTIFIED_OS = "Could not identify OS";
    public static final String ERR_OPEN_WEB_BROWSER = "could not open web browser";

    public static final String NO_SUCH_FILE_MSG = "File was not found in the specified path.";
    /**
     * Fields whose names start with an underscore are fragments that follow another word. Six of
     * them begin with a space, so "Name" + _EMPTY_FIELD_ERROR gives "Name field is empty.";
     * _NO_SOLUTIONS_FOR_STUDY and _SOLUTION_NOT_FOUND start with no space, so the caller must
     * supply the separator.
     */
    public static final String _NO_SUCH_FILE_MSG = " - file was not found in the specified path.";
    public static final String _NO_SUCH_DIR_MSG = " directory does not exist.";
    /**
     * Built from R_EXE_FILE_NAME_WIN, so it reads "Could not find file R.exe", and it changes
     * whenever that constant changes.
     */
    public static final String R_LOC_UNKNOWN = "Could not find file " + R_EXE_FILE_NAME_WIN;
    public static final String _EMPTY_FIELD_ERROR = " field is empty.";
    public static final String NO_OPEN_STUDIES = "No study has been loaded.";
    public static final String NO_NETWORK_LOADED = "No network has been loaded.";
    public static final String NO_CHIP_SEQ_LOADED = "No ChIP-seq data has been loaded.";
    public static final String _NO_SOLUTIONS_FOR_STUDY = "cannot find solutions for study";
    public static final String _SOLUTION_NOT_FOUND = "solution was not found.";
    /**
     * ERR_READING_FILE works as a prefix, as do INVALID_INPUT_IN_FIELD_, INVALID_PATH_FOR_ and
     * CANNOT_APPLY_FILTER_ON_STUDY, which end in a space, and NO_SERIES_FOUND_IN_STUDY, which ends
     * in a colon; appending a name gives, for example, "Error reading file: data.txt".
     */
    public static final String ERR_READING_FILE = "Error reading file: ";
    public static final String UNEXPECTED_FILE_FORMAT = "Unexpected file format";
    public static final String _OP_FAILED = " operation failed";
    public static final String OP_CANCELLED = "Operation cancelled";
    public static final String _OP_CANCELED = " operation canceled";
    public static final String _FAILED_SETTING_INPUT_VAL = " could not set input field ";
    public static final String CANNOT_APPLY_NORM_ON_RELATIVE_DATA = "Cannot apply normalization on study (expecting positive absolute values)";
    public static final String DETECTION_CALLS_HAVE_NOT_BEEN_LOADED = "Detection calls have not been loaded or specified (expecting oligonucleotides data with detection calls)";
    public static final String SESSION_NOT_SAVED = "Session not saved.";
    public static final String NUM_OF_CLUSTERS_INPUT_ERROR_MSG = "Number of clusters must be a positive integer.";
    public static final String POSITIVE_INTEGERS_INPUT_ERROR_MSG = "Parameter values must be positive integers.";

    public static final String CLUST_ALGO_FAILED_ERROR_MSG = "Clustering algorithm failed.";

    /**
     * The bounds 0 and 1 exist only inside this text, so if the accepted homogeneity range ever
     * changes, the wording has to be edited by hand to match.
     */
    public static final String HOMOGENEITY_VAL_LIM_MSG = "Homogeneity value must be between 0 and 1.";

    public static final String LOG_OP_ON_NON_POSITIVE_VALS_ERR_MSG = "Data contains non-positive values. Cannot perform log operation.";

    public static final String INVALID_INPUT_IN_FIELD_ = "Invalid input value in field ";
    public static final String NO_STUDY_ASSOC = "no study assoc";
    public static final String MISSING_VALS_NOT_SAVED = "Data file without missing values not saved.";
    public static final String INVALID_PATH_FOR_ = "Invalid path for ";
    public static final String NO_SERIES_FOUND_IN_STUDY = "No series are defined for study:";
    public static final String DETECTION_CALLS_NOT_PRESENTED_AFTER_OP = "Detection calls information of preprocessed data will not be displayed after this operation.";

    public static final String NO_PREPROCESSING_DONE = "No preprocessing has been done.";

    /**
     * The eight organism names are all lower case and are spelled as given, for instance
     * "c.elegans" with a dot, so matching a name against this list by exact string needs that same
     * form.
     */
    public static final String[] CHIP_SEQ_SUP_ORGS = new String[]{"human", "mouse", "rat", "fly", "c.elegans", "s.cerevisiae", "zebrafish", "chicken"};

    /**
     * The three labels are in the same order as the codes RELATIVE_VALS_DATA (0), ABS_VALS_DATA
     * (1) and COUNTS_DATA (2) in Constants, so indexing this array with one of those codes gives
     * the matching label; adding a type means keeping both in step.
     */
    public static final String[] STUDY_DATA_TYPES = new String[]{"Relative Intensities", "Absolute Intensities", "RNASeq counts"};

    /**
     * This assigns the same array object that MatrixDataStudy holds, not a copy, so an element
     * changed through either name is seen through both.
     */
    public static final String[] STUDY_DATA_SCALES = MatrixDataStudy.STUDY_DATA_SCALES;

    /**
     * Both suffixes include the leading dot, so a test such as "run.zip".endsWith(".zip")
     * succeeds, while a bare "zip" entry would also match names with no dot.
     */
    public static final String[] LEGAL_SESSION_SUFFIX = new String[]{".zip", ".gz"};

    /**
     * The tokens are stored as exact strings, with "NA" and "<NA>" as separate entries, so a
     * variant in another case such as "na" is not among them.
     */
    public static final String[] MISSING_VAL_INDICATORS = {"", "-", "<NA>", "NA"};

    public static final String[] GE_DIRECTIONS_ARR = new String[]{"Differential", "Up-Regulated", "Down-Regulated"};

    public static final String UNKNOWN = "";

    // Filters names ...
    public static final String FILTERED_DATA = "Filtered Data";
    public static final String SINGLETON_LABEL = "0";
    // Algos names
    public static final String PCA = "PCA";
    /**
     * The labels from here to DATA_SCATTER name algorithms and operations. Several come in pairs,
     * such as SAM and SAM_FILTER, TTEST and TTEST_FILTER, or EDGE_R_DE_TEST and
     * EDGE_R_DE_TEST_FILTER: one label without and one with a Filter suffix.
     */
    public static final String CLUSTERED_EXP_MATRIX = "Clus. Exp. Matrix";
    public static final String QUANTILE_NORM = "Quantile Normalization";
    public static final String BASELINE_NORM = "Non-linear Baseline Normalization";
    public static final String COND_MERGE = "Condition Merge";
    public static final String FLOORING = "Flooring";
    public static final String PROBE_MERGE = "Merge probes by gene ID";
    public static final String KNN_MISSING_VAL_EST = "KNN missing value estimation";
    public static final String UNDO_LOG = "Exponent operation";
    public static final String FOLD_FILTER = "Fold Change Filter";
    public static final String SAM_FILTER = "SAM Filter";
    public static final String SAM = "SAM";
    public static final String DIF_EXP_FILTER = "Differential Expression Filter";
    public static final String TTEST_FILTER = "T-test Filter";
    public static final String TTEST = "T-test";
    public static final String IMPORTED_PROBES_SUBSET_FILTER = "Imported Filter";
    public static final String PROBES_FILTER = "Probes Filter";
    public static final String CONDS_FILTER = "Conditions Filter";
    public static final String CONDS_REORDER = "Conditions Reorder";
    public static final String VARIATION_FILTER = "Variation Filter";
    public static final String STANDARDIZATION = "Standardization";
    public static final String LOG_DATA = "Log scale";
    public static final String DIVIDE_BY_BASE = "Division by base condition";
    public static final String DETECTION_FILTER = "Detection Calls Filter";
    public static final String RANKSUM_TEST = "Ranksum test";
    public static final String EDGE_R_DE_TEST = "NB (edgeR)";
    public static final String EDGE_R_DE_TEST_FILTER = "NB (edgeR) Filter";
    public static final String KMEANS_CLUST = "K-Means";
    public static final String CLICK_CLUST = "CLICK";
    public static final String SOM_CLUST = "SOM";
    public static final String MATISSE_ALGO = "Matisse";
    public static final String DEGAS_ALGO = "Degas";
    public static final String SIM_CLUST = "Similarity clust";
    public static final String FILE_CLUST = "Imported Clusters";
    public static final String FILE_DIFF_EXP = "Imported Diff. Exp.";
    public static final String DATA_SCATTER = "Data Scatter";
    // ** ChIP-seq
    public static final String CHIP_SEQ_GE_DISTRIB = "ChIP-seq GE Distribution";
    public static final String CHIP_SEQ_INTERSECT_GROUPING = "ChIP-seq-Groups intersection";

    /**
     * Every enrichment label in this block ends in "Enrich.", except GSEA, which is written out in
     * full.
     */
    public static final String FUNC_ANAL = "GO Enrich.";
    public static final String PROMOTER_ANAL = "TF Enrich.";
    public static final String AMADEUS_ANAL = "Amadeus motif Enrich.";
    public static final String GENERAL_ENRICHMENT_ANAL = "Custom Enrich.";
    public static final String LOCATION_ENRICHMENT_ANAL = "Location Enrich.";
    public static final String MIRNA_ENRICHMENT_ANAL = "miRNA Enrich.";
    public static final String PATHWAY_ENRICHMENT_ANAL = "Pathway Enrich.";
    public static final String GSEA = "Gene Set Enrichment Analysis";
    /**
     * HIERARCHICAL and HIERARCHICAL_CLUSTERING are different strings, so code that compares labels
     * must use the exact one the label was stored under.
     */
    public static final String HIERARCHICAL = "Hierarchical";
    public static final String HIERARCHICAL_CLUSTERING = "Hierarchical Clustering";
    // -- Biclustering
    public static final String SAMBA_BICLUST = "SAMBA";
    public static final String ISA_BICLUST = "ISA";
    public static final String FILE_BICLUST = "Imported Biclust";
    // -- Classification
    public static final String KNN_CLASSIFIER = "KNN Classifier";
    public static final String SVM_CLASSIFIER = "SVM Classifier";
    public static final String CLASSIFICATION_SOL = "Classificasion Solution";

    /**
     * These two source names are lower case, unlike the display labels around them.
     */
    public static final String KEGG = "kegg";
    public static final String WIKIPATHWAYS = "wikipathways";

    public static final String GENE_SEARCH = "Gene Search";


    /**
     * Each STATUS_ text ends with "..." to show work in progress, while DEFAULT_STATUS is a single
     * full sentence with no ellipsis.
     */
    public static final String DEFAULT_STATUS = "Expander is a gene expression analysis and visualization tool, developed at the computational genomics group, Tel Aviv University";
    public static final String STATUS_INITIATING_ALGO = "Initiating algorithm...";
    public static final String STATUS_MAKIG_CALCULATIONS = "Making required calculations...";
    public static final String STATUS_PROCESSING = "Processing, please wait...";
    public static final String STATUS_PREPARING_TO_DISPLAY = "Preparing to display results...";
    public static final String STATUS_LOADING_DATA = "Loading data...";
    public static final String STATUS_SAVING = "Saving...";
    public static final String STATUS_UPDATING_NORMALIZATION = "Normalizing Data...";
    public static final String STATUS_RUNNING_CLUST_ALGO = "Running Clustering Algorithm...";
    public static final String STATUS_RUNNING_BICLUST_ALGO = "Running Biclustering Algorithm, please wait...";


    /**
     * These short title words are kept apart from the message texts above, which hold the actual
     * wording.
     */
    public static final String ERROR_MSG_TITLE = "Error";
    public static final String WARNING_MSG_TITLE = "Warning";
}
