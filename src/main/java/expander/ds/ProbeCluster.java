package expander.ds;

import edu.tau.compbio.ds.ChangeReportingData;
import edu.tau.compbio.ds.ExperimentalDataType;
import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.GeneToProbesMap;
import edu.tau.compbio.ds.MatrixData;
import edu.tau.compbio.ds.ProbeData;
import edu.tau.compbio.ds.ProbeList;
import edu.tau.compbio.expression.ds.FloatMatrix;
import edu.tau.compbio.expression.exceptions.IncompatibleElementException;
import edu.tau.compbio.expression.exceptions.InputMissmatchException;
import edu.tau.compbio.math.VecCalc;

import expander.operations.ClustOp;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This class manages the selected probes of a given study.
 * 
 */
public class ProbeCluster extends ChangeReportingData implements GeneToProbesMap, MatrixData, Refreshable
{
    //the degree of uniformity in expression pattern between the probe profiles of this cluster
    private float homogeneity;
    
    /**
     * Both arrays hold one entry per condition. They stay null until updateMeanPattern runs with a
     * non-null study.
     */
    private float [] meanPattern;
    private float [] stds;
    /**
     * Infinite values mean "not computed yet". Both values are only ever widened, never reset.
     */
    private float minGE = Float.POSITIVE_INFINITY, maxGE = Float.NEGATIVE_INFINITY;
    
    //the probes included in this cluster
    protected transient ProbeList probes = new ProbeList();

    /**
     * The persistent copy of the transient probe list. It is filled only by updateInternalInfo and
     * is read by refreshTransientComps and getProjectedClust.
     */
    protected String [] probeIDs; //the probe IDs converted to strings
    private String name = ""; //the cluster's name
    
    protected PreprocGEData study; //the study data to which this cluster belongs
    
    /**
     * Once set to true, no shown code sets it back, so later updateInternalInfo calls do nothing.
     */
    protected boolean infoUptodate      = false; //are mean pattern and homogeneity values of this cluster up to date.
    
    /**
     * Renaming this cluster also renames its source through setName.
     */
    protected ProbeCluster projectionSource = null; //if this cluster is a projection of another cluster e.g. to second set.
    
    public ProbeCluster (PreprocGEData inStudy) {
        study = inStudy;
    }
    
    public ProbeCluster (String inName, PreprocGEData inStudy) {
        study = inStudy;
        name = inName;
    }

    /**
     * A null array gives an empty cluster. An incompatible probe ends the loop, so probes after it
     * are not added.
     */
    public ProbeCluster (String inName, ProbeData [] inProbes, PreprocGEData inStudy) {
        study = inStudy;
        name = inName;
        
        if (inProbes == null) {
            return;
        }
        
        try {
            for (int i=0; i<inProbes.length; i++) {
                probes.add (inProbes[i]);
            }
        }
        catch (IncompatibleElementException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Reads probeIDs, so updateInternalInfo must already have run on this cluster, otherwise
     * probeIDs is null.
     */
    public ProbeCluster getProjectedClust (PreprocGEData inData, boolean inNewName) {
        String name = this.name;
        if (inNewName) { //then mark this new cluster's name to be different from the original one and refer to the data from which it is projected
            name += " on " + inData.getName();
        }
        ProbeCluster res = new ProbeCluster(name, inData);
        
        //check which of this cluster's probes are represented in the given dataset
        for (int i=0; i<probeIDs.length; i++) {
            // Probes missing from inData are dropped. The result may therefore be smaller than
            // this cluster, or even empty.
            int ind = inData.getProbeIndex(probeIDs[i]);
            if (ind >= 0) {
                ProbeData probe_i = inData.getProbeData(ind);
                res.addProbe(probe_i);
            }
        }
        
        res.setProjectionSource(this);
        
        return res;
    }

    /**
     * Rows follow the cluster's probe order, with each row looked up in the study by probe ID.
     */
    public FloatMatrix getMatrix () {
        
        try {
            String [] probeIDs = probes.getIdStrings();
            FloatMatrix res = new FloatMatrix ();
            for (int i=0; i<probeIDs.length; i++) {
                int ind = study.getProbeIndex(probeIDs[i]);
                float [] vec_i = study.getDataRow(ind);
                res.addRow(vec_i);
            }
            
            return res;
        }
        catch (InputMissmatchException e) {
            e.printStackTrace();
            return null;
        }
    }
    

    //add this probe to the cluster (if it is not already added)
    public boolean addProbe (ProbeData inProbe) {
        // Probes are unique by ID. An already present probe still returns true.
        try {
            if (probes.get(inProbe.getID()) == null) { //it's not already inserted
                probes.add(inProbe);
                infoUptodate = false;
            }
        }
        catch (IncompatibleElementException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public ProbeList getProbeList () {
        return probes; 
    }

    public GeneList getGeneSet (){
        if (probes == null) {
            return null;
        }
        
        return probes.getGeneSet();
    }
    
    /**
     * Returns 0 until updateInternalInfo has computed the homogeneity.
     */
    public float getScore () {
        return homogeneity;
    }

    public int size () {
        if (probes == null) {
            return 0;
        }
        
        return probes.size();
    }

    /**
     * Computed lazily on the first call. Stays null if the study is null.
     */
    public float[] getMeanPattern () {
        if (meanPattern == null) {
            updateMeanPattern();
        }
        
        return meanPattern;
    }

    public float getHomogeneity () {
        return homogeneity;
    }

    public float[] getStds () {
        if (stds == null) {
            updateMeanPattern();
        }
        
        return stds;
    }

    public float getMinGEValue () {
        // Also set by updateMeanPattern, so an earlier mean pattern call makes this a cached read.
        if (! Float.isInfinite(minGE)) { //already calculated here
            return minGE;
        }
        
        //calculate and keep for future reference
        int size = size();
        for (int i=0; i<size; i++) {
            float min_i = VecCalc.getMin(getDataRow (i));
            if (min_i < minGE){
                minGE = min_i;
            }
        }
        
        return minGE;
    }

    public float getMaxGEValue () {
        if (! Float.isInfinite(maxGE)) { //already calculated here
            return maxGE;
        }
  
        //calculate and keep for future reference
        int size = size();
        for (int i=0; i<size; i++) {
            float max_i = VecCalc.getMax(getDataRow (i));
            if (max_i > maxGE) {
                maxGE = max_i;
            }
        }
        
        return maxGE;
    }



    //interface methods - MatrixData interface
    public void addRow(String probeId, String symbol, float[] data)     {}
    /**
     * Like addRow and the set... methods below, this mutator does nothing. Cluster data is always
     * read through the study.
     */
    public void clear()                                                 {}
    //return the title of the condition at the designated index
    
    public String    getConditionTitle   (int column) {
    	return study.getConditionTitle (column);
    }
    //return the titles of all conditions in this dataset
    public String[]  getConditionTitles() {
    	return study.getConditionTitles ();
    }
    public Collection  getDataArray()     {
    	ArrayList res = new ArrayList ();
    	int size = probes.size();
    	String [] ids = probes.getIdStrings();
    	for (int i=0; i<size; i++) {
    		int ind = study.getProbeIndex(ids[i]);
    		res.add(study.getDataRow(ind));
    	}
    	
    	return res;
    }
    /**
     * Returns null, not a partial column, if any probe of the cluster is absent from the study.
     */
    public float [] getDataColumn(int col)      {
    	float [] unfilteredCol = study.getDataColumn(col);
    	String [] ids = probes.getIdStrings();
    	float [] res = new float [ids.length];
    	for (int i=0; i<ids.length; i++) {
    		int ind = study.getProbeIndex(ids[i]);
    		if (ind < 0) return  null;
    		res [i] = unfilteredCol [ind];
    	}
    	
    	return res;
    }
    /**
     * row is a position in this cluster, mapped to the probe's row in the study.
     */
    public float [] getDataRow(int row)         {
    	String [] ids = probes.getIdStrings();
    	if (row<0 || row >= ids.length) {
    		return null;
    	}
    	
    	int ind = study.getProbeIndex(ids[row]);
    	return study.getDataRow(ind);
    }
    //return the data value at the designated row and column
    public Float     getFloatValue(int rowIndex, int colIndex){
    	// Rows are bounded by the cluster size and columns by the study's condition count.
    	if (rowIndex < 0  || colIndex < 0 || rowIndex >= probes.size() || colIndex >= study.sizeConditions()) {
    		return null;
    	}
    	String [] ids = probes.getIdStrings();
    	int ind = study.getProbeIndex(ids[rowIndex]);
    	return study.getFloatValue(ind, colIndex);
    }
    //return true if this dataset contains negative values
    public boolean   getNegativesFound()                        {return false;}
    //get the probe ID at the specified row
    public String    getProbeId          (int row) {
    	String [] ids = probes.getIdStrings();
    	if (row<0 || row>=ids.length) {
    		return null;
    	}
    	
    	return  ids[row];
    }
    //return the gene ID of the specified row
    public String    getGeneId           (int row)  {
    	String probeID = getProbeId(row);
    	GeneData gData = probes.getProbeGene (probeID);
    	if (gData == null) {
			return null;
		}
    	return gData.getID();
    }
    //return true if the probe is included in this cluster
    public boolean containsProbe(String inProbeID){
    	if (getProbeIndex(inProbeID) >= 0) {
    		return true;
    	}
    	return false;
    }
    
    public AbstractList getProbeIds () {
    	String [] ids = probes.getIdStrings();
    	ArrayList res = new ArrayList ();
    	for (int i=0; i<ids.length; i++) {
    		res.add(ids[i]);
    	}
    	return res;
    }
	/**
	 * Returns the position within this cluster, not within the study, and -1 when the ID is
	 * absent.
	 */
	public int getProbeIndex (String id) {
    	String [] ids = probes.getIdStrings();
    	int res = -1;
    	for (int i=0; i<ids.length; i++) {
    		if (ids[i].equals(id)) {
    			res = i;
    			break;
    		}
    	}
    	return res;
    }
    //returns the symbol of the gene for the specified index
    public String    getSymbol (int row) {
    	String [] ids = probes.getIdStrings();
    	int ind = study.getProbeIndex(ids[row]);
    	return study.getSymbol(ind);
    }
    public AbstractList getGeneSymbols() {
    	ArrayList res = new ArrayList ();
    	String [] ids = probes.getIdStrings();
    	for (int i=0; i<ids.length; i++) {
    		res.add(probes.getProbeGene(ids[i]).getSymbol());
    	}
    	
    	return res;
    }

    //set condition titles
    public void setConditionTitles(String[] conditionTitles)            {}
    //set data row at the specified row
    public void setDataRow        (int row, float[] data)               {}
    //set data value at the specified location
    public void setDataValue      (int row, int column, float value)   {}
    //set negativeFound
    public void setNegativesFound (boolean result)

    {}
    public int  sizeConditions    ()

    {return study.sizeConditions();}
    public int  sizeProbes        ()                                    {return probes.size();}

    public AbstractList getGeneIds(){
    	GeneList genes = getGeneSet ();
    	return  genes.getGeneIds();
    }

	/**
	 * Returns the first matching title, or -1 if there is none.
	 */
	public int getConditionIndex(String title){
    	String [] titles = getConditionTitles();
    	int res = -1;
    	for (int i=0; i<titles.length; i++) {
    		if (titles[i].equals(title)) {
    			res = i;
    			break;
    		}
    	}
    	
    	return res;
    }

    /**
     * Calculate the homogeneity score of this cluster.
     */
    public void updateInternalInfo () {
    	// Runs once until a probe is added. Mean pattern, ID snapshot and homogeneity are
    	// computed together.
    	if (infoUptodate) {
    		return;
    	}
    	
    	updateMeanPattern();
    	// This snapshot is what survives persistence, since probes is transient.
    	probeIDs = probes.getIdStrings(); //convert the probe IDs to strings for storage
        homogeneity  = ClustOp.calcHomogeneity (this); //calculate homogeneity

        infoUptodate = true;
    }

    /**
     * Rebuild the list of transient components of the object from possibly persistent general knowledge base data.
     */
    public boolean  refreshTransientComps   ()  {
    	// Rebuilds probes from probeIDs and the study. Fails if either is null.
    	try {
    		probes = new ProbeList();
    		if (probeIDs == null) return false;
    		if (study  == null) return false;
    		for (int i=0; i<probeIDs.length; i++) {
    			int ind = study.getProbeIndex(probeIDs[i]);
    			// Stops at the first ID missing from the study, which leaves probes holding only
    			// the probes before it.
    			if (ind < 0) return false;
    			probes.add(study.getProbeData(ind));
    		}

    		return true;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
	}

    /**
     * Recomputes mean and standard deviation for each condition over the cluster's probes, and
     * widens minGE/maxGE along the way.
     */
    protected void updateMeanPattern () {
    	if (study == null) {
    		return;
    	}
    	
    	//determine maximal/minimal values together with the standard deviation
        int numOfConds = sizeConditions ();
        meanPattern = new float [numOfConds];
        stds    = new float [numOfConds];
        
        float colMax;
        float colMin;
        
        for (int i=0; i<numOfConds; i++) {
            float [] col_i = getDataColumn(i);
            colMax = VecCalc.getMax(col_i);
            colMin = VecCalc.getMin(col_i);
            if (maxGE < colMax) maxGE = colMax;
            if (minGE > colMin) minGE = colMin;
            meanPattern[i] = VecCalc.average(col_i);
            stds[i] = VecCalc.calcStd(col_i);
        } 
    }

	public ExperimentalDataType getDataType() {
		return ExperimentalDataType.GENE_EXPRESSION;
	}

	public String getName() {
		return name;
	}

	public String getConditionSeries(String inCondTitle) {
		return  study.getConditionSeries(inCondTitle);
	}

	public String[] getConditionSeries() {
		return  study.getConditionSeries();
	}

	public String[] getConditionsInSeries(String seriesName) {
		return  study.getConditionsInSeries(seriesName);
	}
	
	public void setConditionSeries(String inCondTitle, String inSeriesName) {}

	public boolean areCondsSerialized() {
		return study.areCondSubsetsDefined();
	}
	

	@Override
	public boolean containsMissingVals() {
		return false;
	}
	
	@Override
	public String getConditionSeries (int column) {
		String title = getConditionTitle (column);
		return study.getConditionSeries(title);
	}

	@Override
	public String getGeneSymbol (String inID) {
		return probes.getGeneSet().getGeneSymbol(inID);
	}

	
	@Override
	public void setName(String inName) {
		name = inName;
		// The rename follows the whole projection chain before this cluster reports its change.
		if (projectionSource != null) {
			projectionSource.setName(inName);
		}
		
		//report change
		fireDataChanged();
	}

	
	@Override
	public String[] getProbeIDsForGene (String inGeneId) {
		ProbeList  geneProbes = probes.getGeneProbes(inGeneId);
		return geneProbes.getIdStrings(); 
	}

	public void setConditionSeries(String[] series) {}
	
	public boolean isGeneBased() {
		return study.isGeneBased();
	}

	public int getDataScale() {
		return study.getDataScale();
	}

	public int getExpDataType() {
		return study.getExpDataType();
	}


	public void setProjectionSource(ProbeCluster projectionSource) {
		this.projectionSource = projectionSource;
	}
	
	
}
