package expander.ds;

import edu.tau.compbio.expression.util.ParsingConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Keeps single values and bounded lists of values under one name. For a name N, the key "#N" holds
 * the value count, value 0 is stored under N itself, and value i≥1 is stored under "N&i".
 */
public class Preferences extends Properties {

    //Data menu
    public static final String ORGANISM = "organism";
    public static final String GE_STUDY_FILE = "GE Study file";
    public static final String CDF_FILE = "CDF file";
    public static final String CDF_R_PACKAGE = "CDF R package";
    public static final String GE_CEL_FILES_LOC = "CEL files location";
    public static final String CHIP_SEQ_FILE = "Chip-Seq file";
    public static final String CHIP_TYPE = "Chip type";
    public static final String R_EXE_FILE_PATH = "R executable file";
    public static final String ALLOW_AUTO_INSTALL_R_PACKAGES = "R auto install";
    public static final String GE_FILE_PROCESSED_FROM_CEL = "GE data processed from .cel files";
    public static final String PROBES_FILTER_FILE = "Probes filter file";
    public static final String PREPROC_GE_STUDY_FILE = "Preprocessed GE Study file";
    public static final String GE_DATA_TYPE = "GE Data type";
    public static final String GE_DATA_SCALE = "GE Data Scale";
    public static final String CHIP_SEQ_DATA_TYPE = "Chip-Seq Data type";
    //Functional menus
    public static final String GENE_ID_CONV_FILE = "gene ID conv file";
    public static final String GENE_SET_FILE = "gene set file";
    public static final String GENE_RANKS_FILE = "gene ranks file";
    public static final String GENE_BG_FILE = "background file";
    public static final String TREE_FILE = "tree file";
    public static final String GENE_CATEGORIES_FILE = "categories file";
    //Illustrator component
    public static final String IMAGE_FILE = "image file";
    public static final String SIM_FILE = "Similarity file";
    public static final String DETECTION_DIR = "detection calls folder";
    //Analysis solutions
    public static final String CLUST_SOL_FILE = "clustering solution file";
    public static final String DIFF_EXP_SOL_FILE = "differential expression solution file";
    public static final String NET_MODULES_SOL_FILE = "network modules solution file";
    public static final String GSEA_SOL_FILE = "GSEA solution file";
    public static final String BICLUST_SOL_FILE = "Biclustering solution file";
    
    //Enrichment analysis
    public static final String BG_SET_FILE = "Background set file";
    public static final String INTERACTIONS_FILE = "SIF file";
    public static final String ENRCH_ANAL_EXP_FILES = "Enrichment analysis exp file";
    public static final String USER_CODS = "user code";
    public static final String FUNC_ANAL_MAX_CLASS_SIZE = "max class size";
    public static final String SESSION_FILE = "session file";
    
    public static final String CLASS_FEATURES_FILE_INPUT = "Selected features input file";
    public static final String CLASS_FEATURES_FILE_OUTPUT = "Selected features output file";
    public static final String CLASS_TRAIN_SET_FILE_INPUT = "Classification train set input file";
    public static final String CLASS_TRAIN_SET_FILE_OUTPUT = "Classification train set output file";
    public static final String GSEA_GENE_SET_FILE = "Gsea gene set file";
    public static final String PHENOTYPE_FILE_FIELD = "Phenotype Labels File";
    public static final String RANKS_FILE_FIELD = "Gene Ranks File";
    
    //File reading
    public static final String LOAD_INFO = "data load info";
    public static final String PARS_CONF = "parsing configuration";
    public static final String DELIMITER = "delimiter";
    public static final String HEADER_ROW_NUM = "header row num";
    public static final String GENE_ID_COL = "gene id col";
    public static final String GENE_SYMBOL_COL = "gene symbol col";
    public static final String FORBIDDEN_STRS_IN_COLS = "forbidden strings in col names";
    public static final String FIRST_DATA_ROW = "first data row";
    //Data Filtering
    public static final String FLOOR_VALUE = "floor value";
    public static final String MISSING_VALUE_EST = "missing values estimation";
    public static final String MISSING_VALUE_EST_METHOD = "missing values estimation method";

    //Graphical view parameters
    public static final String DATA_MATRIX_VIEW_COLOR_CONTROL = "Data matrix view color control";
    public static final String DATA_MATRIX_VIEW_COLOR_SCHEME = 	"Data matrix view color scheme";
    public static final String ENRICHMENT_VIEW_Y_AXIS_SCALE = "Enrichment view y axis scale";
    
    public static final String ENRICHMENT_VIEW_MINIMAL = "Minimal enrichment view (no histograms)";
    
    public static final String CLUST_VIEW_Y_AXIS_SCALE = "Cluster patterns view y axis scale";
    
    public static final String CLUST_VIEW_HORIZ_ZERO_VIZ = "Horizontal zero line displayed in cluster patterns";
    
    public static final String SPLIT_PATTERNS_IN_DISP = "Do not connect two conditions that are in different subsets in the display";
    
    public static final String SHOW_PROBES_SIM_IN_GROUP_DISP = "Show probes similarity matrix in Cluster/Bi-cluster view";
    public static final String SHOW_CONDS_SIM_IN_GROUP_DISP = "Show conditions similarity matrix in Cluster/Bi-cluster view";
    public static final String GROUP_VIEW_STANDARDIZED = "Display standardized data in group matrix and hierarchial view";
    
    
    
    public Preferences () {
    }
    
    /**
     * Returns false and prints the trace on any failure, such as a missing file. Keys already in
     * memory are kept, and keys read from the file overwrite them.
     */
    public boolean loadPrefs (String inFileName) {
        try {
            FileInputStream fis = new FileInputStream(inFileName);
            // Count keys come back as plain entries, so lists saved by savePrefs keep their length
            // and order after a reload.
            super.load (fis);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }

    public boolean savePrefs (String outFileName) {
        try {
            FileOutputStream ops = new FileOutputStream(outFileName);
            // Properties.store escapes the leading '#' of count keys, so "#N" is read back as a
            // key and not as a comment line.
            super.store (ops, "");
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Appends inVal as the newest value of inName unless an equal value is already stored. With
     * maxCount 3 and values [a,b,c], adding d gives [b,c,d]. Returns the previous value of the
     * written key, or the stored equal value.
     */
    public Object addPropVal (String inName, String inVal, int maxCount) {
        int count = getPropValCount(inName);
        // Uses this class's setProperty, so the count key is created as "1" together with the
        // value.
        if (count == 0) { //this is the first value recorded
            return setProperty(inName, inVal);
        }
        
        //we don't already have the property value, then add it
        String [] allVals = getPropVals(inName);
        if (allVals != null) {
            for (int i=0; i<allVals.length; i++) {
                // A duplicate is returned as it is and stays in its old position; it is not moved
                // to the newest end.
                if (allVals[i] != null && allVals[i].equals(inVal)) { //already inserted
                    return allVals[i];
                }
            }
        }
        
        //does the maximum value count exceeds?
        if (count == maxCount) { //then remove the oldest value (in position 0)
            removePropVal(inName, 0);
            count--;
        }
        
        // The count is raised before the value is written. After an eviction, count here is
        // maxCount-1, so the key becomes maxCount again.
        super.setProperty("#" + inName, ""+(count+1)); //update inserted elements count
        
        //now insert the next element
        return super.setProperty(inName + "&" + count, inVal);
        
    }
    
    /**
     * Every direct set resets the count to 1. After this, getPropVals sees only this value, even
     * if "N&i" keys remain in the table.
     */
    public Object setProperty (String inName, String inVal) {
        super.setProperty("#" + inName, "1");
        return super.setProperty(inName, inVal);
    }
    
    
    /**
     * Returns 0 when no count key exists. A count text that is not an integer throws
     * NumberFormatException.
     */
    private int getPropValCount   (String inName) {
        int res = 0;
        
        String countStr = getProperty("#" + inName);
        if (countStr != null) {
            res = Integer.parseInt(countStr);
        }
        
        return res;
    }
    
    
    /**
     * Returns null, not an empty array, when nothing is stored. An entry is null where its "N&i"
     * key is absent.
     */
    public String [] getPropVals (String inName) {
        int size = getPropValCount(inName);
        if (size == 0) {
            return null;
        }
        
        String [] res = new String [size];
        
        res[0] = getProperty(inName);
        for (int i=1; i<size; i++) {
            res[i] = getProperty(inName + "&" + i);
        }
        
        return res;
    }
    
    /**
     * Removes the count key, the plain key and "N&1" to "N&(count-1)". Names with no count key are
     * left untouched.
     */
    public void removeProp (String inName) {
        int size = getPropValCount(inName);
        if (size == 0) {
            return;
        }
     
        String counter = "#" + inName;
        super.remove(counter);
        super.remove(inName);
        for (int i=1; i<size; i++) {
            super.remove (inName + "&" + i);
        }
        
    }
    
    
    /**
     * Removes one value and closes the gap. With [a,b,c] and inPos 0, the result is N=b, N&1=c and
     * a count of 2. Positions at or past the count are ignored.
     */
    public void removePropVal (String inName, int inPos) {
        int size = getPropValCount(inName);
        if (size == 0 || inPos >= size) {
            return;
        }

        super.setProperty("#" + inName, "" + (size - 1)); //update number of values to account for the removed value
        
        if (inPos == 0) { //the first value is stored under the plain name
            super.remove(inName); //so remove it
        }
        else {
            super.remove (inName + "&" + inPos);
        }
        
        
        // Each later value moves one slot down. A value landing on slot 0 goes back under the
        // plain name.
        for (int i=inPos+1; i<size; i++) {
            String name    	  = inName + "&" + i;
            //the value moved to position 0 is stored under the plain name
            String newName = (i - 1 == 0) ? inName : inName + "&" + (i-1);
            String elem = (String) super.remove(name);
            
            super.setProperty(newName, elem);
        }
        
    }
    
    
    /**
     * Add the load info for the given study into the preferences map.
     * 
     * @param inLoadInfo the study load info to add.
     */
    public void addStudyLoadInfo (StudyLoadInfo inLoadInfo) {
        String filePath = inLoadInfo.getGeFilePath();
        String loadInfoStr;
        
        // Entries already stored for the same GE file are dropped first. This way the new entry is
        // appended as the newest and is evicted last.
        if (getStudyLoadInfo(filePath) != null) { //a mapping with this file path already exist
            //so remove covered cases in the preferences
            String [] allVals = getPropVals(LOAD_INFO);
            for (int i=0; i<allVals.length; i++) {
                // Entries this parser cannot read give null and are skipped. This includes entries
                // written by addChipSeqLoadInfo to the same list.
                StudyLoadInfo info_i = StudyLoadInfo.parseLoadInfo(allVals[i]);
                if (info_i != null && info_i.getGeFilePath().equals(filePath)) {
                    removePropVal(LOAD_INFO, i);
                }
            }
       }
        
        //now add this info
        loadInfoStr = inLoadInfo.toString();
        // Study and Chip-Seq entries share the LOAD_INFO list and together are capped at 10, with
        // the oldest dropped first.
        addPropVal(LOAD_INFO, loadInfoStr, 10);
        
    }

    
    /**
     * Add the load info for the given Chip-Seq study into the preferences map.
     * 
     * @param inLoadInfo the study load info to add.
     */
    public void addChipSeqLoadInfo (ChipSeqLoadInfo inLoadInfo) {
        String filePath = inLoadInfo.getChipSeqFilePath();
        String loadInfoStr;
        
        // Same scheme as addStudyLoadInfo, keyed by the Chip-Seq file path instead of the GE file
        // path.
        if (getChipSeqLoadInfo(filePath) != null) { //a mapping with this file path already exist
            //so remove covered cases in the preferences
            String [] allVals = getPropVals(LOAD_INFO);
            for (int i=0; i<allVals.length; i++) {
                ChipSeqLoadInfo info_i = ChipSeqLoadInfo.parseLoadInfo(allVals[i]);
                if (info_i != null && info_i.getChipSeqFilePath().equals(filePath)) {
                    removePropVal(LOAD_INFO, i);
                }
            }
       }
        
        //now add this info
        loadInfoStr = inLoadInfo.toString();
        addPropVal(LOAD_INFO, loadInfoStr, 10);
        
    }

    
    /**
     * Add the parsing configuration for the current study into the preferences map.
     * 
     * @param inParConf the parsing configuration to add.
     */
    public void setStudyParsingConfig (ParsingConfig inParConf) {
         
        String parsConfStr = inParConf.toString();
        // Through setProperty, this also resets the count of PARS_CONF to 1.
        setProperty (PARS_CONF, parsConfStr); //overwrite the current
    }
    
    
    /**
     * Search the study load info for the given study file, if found return it.
     * If the info is not found return null.
     * 
     * @return the current study load info
     */
    public StudyLoadInfo getStudyLoadInfo (String inStudyFilePath) {
        // inStudyFilePath must be non-null. Entries are scanned oldest first, and the first match
        // is returned.
        String [] vals = getPropVals(LOAD_INFO);
        if (vals == null) {
            return null;
        }
        
        for (int i=0; i<vals.length; i++) {
            StudyLoadInfo info = StudyLoadInfo.parseLoadInfo(vals[i]);
            if (info != null && inStudyFilePath.equals(info.getGeFilePath())) {
                return info;
            }
        }
        
        return null;
    }

    
    /**
     * Returns the parsing configuration for the current study.
     * 
     * @return the current study parsing configuration
     */
    public ParsingConfig getStudyParsingConfig () {
        ParsingConfig res = null;
        
        String parsConfStr = getProperty(PARS_CONF);
        if (parsConfStr != null) {
            res = ParsingConfig.parseParsConf(parsConfStr);
        }
        else { //try for the old-fashioned loading parameters setting
            // Used only when no PARS_CONF entry exists. A missing delimiter means no configuration
            // is stored at all.
            String delim = getProperty(DELIMITER);
            if (delim == null) {
                return null;
            }
            
            // Once a delimiter is present, all four numeric keys must be present. A missing key
            // throws NumberFormatException through parseInt(null).
            int headerRowNum  = Integer.parseInt (getProperty(HEADER_ROW_NUM));
            int  firstDataRow = Integer.parseInt (getProperty(FIRST_DATA_ROW));
            int geneIdCol     = Integer.parseInt ( getProperty(GENE_ID_COL));
            int geneSymbolCol = Integer.parseInt (getProperty (GENE_SYMBOL_COL));
            
            String[] forbStrs = getPropVals(FORBIDDEN_STRS_IN_COLS);
            // An empty array stands for "no forbidden strings", so the constructor never receives
            // null here.
            if (forbStrs == null) forbStrs = new String [0];
            
            //we assume that the gene ID and symobol columns come before the data columns
            int firstDataCol = Math.max(geneIdCol, geneSymbolCol) + 1;
            // Data columns start right after the later of the two ID columns. For example,
            // geneIdCol 0 and geneSymbolCol 1 give firstDataCol 2.
            res = new ParsingConfig(delim, headerRowNum, firstDataRow, firstDataCol, geneIdCol, geneSymbolCol, forbStrs, 0, false);
        }
        
        return res;
    }
    
    
    /**
     * Search the study load info for the given study file, if found return it.
     * If the info is not found return null.
     * 
     * @return the current study load info
     */
    public ChipSeqLoadInfo getChipSeqLoadInfo (String inChipSeqFilePath) {
        // Same lookup as getStudyLoadInfo. inChipSeqFilePath must be non-null, and the oldest
        // match wins.
        String [] vals = getPropVals(LOAD_INFO);
        if (vals == null) {
            return null;
        }
        
        for (int i=0; i<vals.length; i++) {
            ChipSeqLoadInfo info = ChipSeqLoadInfo.parseLoadInfo(vals[i]);
            if (info != null && inChipSeqFilePath.equals(info.getChipSeqFilePath())) {
                return info;
            }
        }
        
        return null;
    }
    
    
}
