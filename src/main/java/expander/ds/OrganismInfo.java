/*
 * Holds the settings for one organism, such as its name and numeric ID, the type of reference gene
 * IDs and its gene-DB, KEGG, wiki, genome and annotation URLs. It also keeps promoter-analysis
 * ranges and a default PWM file. Its fields are filled through setters after construction, and
 * instances print and sort by name.
 */
package expander.ds;

import edu.tau.compbio.util.OrderedHash;

public class OrganismInfo implements Comparable {

	private String name;
	private String dataFileName;
	private OrgID refIdsType;
	/**
	 * Only read by getRefIds, as an index into OrgID.values() when no type was set; at 0 it
	 * resolves to ENTREZ_IDS.
	 */
	private int refIds;
	private int orgID;
	
	/**
	 * Each constant prints as its display label, and NONE prints as an empty string.
	 */
	public enum OrgID {
		
		ENTREZ_IDS("Entrez"),
		YEAST_ORF_IDS("Yeast ORFs"),
		FLYBASE_IDS("Flybase"),
		WORMBASE_IDS("Wormbase"),
		AGI_IDS("AGI"),
		UNIPORT_IDS("Uniport"),
		AFUA_IDS("AFUA IDs"),
		SOLYC_IDS("Solyc IDs"),
		ECOLI_IDS("e.coliK12 b number"),
		NONE("");
		
		private String str = "";
		private OrgID(String str){
			this.str = str;
		}
		
		public String toString(){
			return str;
		}
	};
	
	private OrderedHash <String,String> geneDBURLs = 
					new OrderedHash <String,String> ();
	private String geneDBURL;//the first URL added, used as default
	private String keggDBURL;
	private String wikiDBURL;
	private String defaultPWMFile;
	private int promAnalRangeStartDef;
	private int promAnalRangeEndDef;
	private int promAnalRangeStartMin;
	private int promAnalRangeEndMax;
	private String [] refGenomes = null;
	private String genomeURL; //where to download the genome from
	private String genomeAnnotURL; //where to download the genomic annotations from

	public OrganismInfo(String inName,int inOrgID)
	{
		name = inName;
		orgID= inOrgID;
	}

	@Override
	public String toString()
	{
		return name;
	}
	
	
	
	/**
	 * The arguments come in order: default start, default end, minimum start, then maximum end. No
	 * check is made that the defaults lie inside the min/max bounds.
	 */
	public void setPromAnalRange(int inFromDef,int inToDef,int inFromMin,int inToMax){
		promAnalRangeStartMin = inFromMin;
		promAnalRangeEndMax = inToMax;
		promAnalRangeStartDef = inFromDef;
		promAnalRangeEndDef = inToDef;
	}
	
	public void setDefaultPWMFile(String inDefPWMFile){
		defaultPWMFile = inDefPWMFile;
	}
	
	/**
	 * Only the first call sets the default URL. For example, adding ("A", u1) and then ("B", u2)
	 * leaves u1 as the default while both go into the map.
	 */
	public void addGeneDBURL(String inName,String inURL)
	{
		if (geneDBURL == null)
			geneDBURL = inURL;
		geneDBURLs.put(inName,inURL);
	}

	public void setGenomeDBURL(String inURL)
	{
		genomeURL = inURL;
	}
	
	public String getGenomeDBURL()
	{
		return genomeURL;
	}
	
	public void setRefIds(OrgID inRefIds)
	{
		refIdsType = inRefIds;
	}
	
	public String getName(){
		return name;
	}

	public OrderedHash <String,String> getGeneDBURLs(){
		return geneDBURLs;
	}
	
	public String getDefGeneDBURL()
	{
		return geneDBURL;
	}
	
	public String getDefaultPWMFile(){
		return defaultPWMFile;
	}
	
	public int getPromAnalRangeStartMin(){
		return promAnalRangeStartMin;
	}

	public int getPromAnalRangeEndMax(){
		return promAnalRangeEndMax;
	}

	public int getPromAnalRangeStartDef(){
		return promAnalRangeStartDef;
	}

	public int getPromAnalRangeEndDef(){
		return promAnalRangeEndDef;
	}
	/**
	 * Resolves the type lazily from the refIds index and caches it. An index outside the enum's
	 * range throws ArrayIndexOutOfBoundsException.
	 */
	public OrgID getRefIds()
	{
		if (refIdsType == null)
			refIdsType = OrgID.values()[refIds];

		return refIdsType;
	}
	public int getOrgID()
	{
		return orgID;
	}

	/**
	 * Orders by name, since toString returns name, and compares against the other object's
	 * toString. A null argument throws NullPointerException.
	 */
	public int compareTo(Object arg0) 
	{
		return 	toString().compareTo(arg0.toString());
	}

	public String getDataFileName() {
		return dataFileName;
	}
	
	public void setDataFileName(String dataFileName) {
		this.dataFileName = dataFileName;
	}

	public void setGeneKeggDBURL(String inURL) {
		keggDBURL = inURL;
	}

	public String getGeneKeggDBURL() {
		return keggDBURL;
	}
	public void setGeneWikiDBURL(String inURL) {
		wikiDBURL = inURL;
	}
	
	public String getGeneWikiDBURL() {
		return wikiDBURL;
	}

	public void setRefGenomes(String [] refGenomes) {
		this.refGenomes = refGenomes;
	}

	/**
	 * Returns the stored String array typed as Object[], which is null until setRefGenomes is
	 * called.
	 */
	public Object[] getRefGenomes() {
		return refGenomes;
	}

	public String getGenomeAnnotURL() {
		return genomeAnnotURL;
	}

	public void setGenomeAnnotURL(String genomeAnnotURL) {
		this.genomeAnnotURL = genomeAnnotURL;
	} 

	
}
