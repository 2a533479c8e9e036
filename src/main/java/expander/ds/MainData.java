/*
 * Holds one analysis session: the organism table read from a tab-delimited file, the loaded
 * expression studies, the solutions derived from them, similarity matrices, an interaction network
 * and auxiliary data sets. Solutions are indexed three ways: by key in solutions, by study name
 * (or the literal "no study assoc") in studyToSolsMap, and by base gene-sets key for enrichment
 * results in setsToSolsMap. The add and remove methods keep these indexes in step.
 * refreshTransientComps rebuilds the transient fields from the persisted ones. Loading data for a
 * different organism clears the session first, and the gene database and annotated genome load
 * lazily from ./organisms/<organism name>/, where they feed symbol autofill on the shared gene
 * universe.
 */
package expander.ds;

import edu.tau.compbio.chipseq.ChipSeqReader;
import edu.tau.compbio.ds.GeneData;
import edu.tau.compbio.ds.GeneList;
import edu.tau.compbio.ds.SimilarityMatrix;
import edu.tau.compbio.expression.exceptions.IndexOutOfRangeException;
import edu.tau.compbio.expression.util.ExpressionFileReader;
import edu.tau.compbio.expression.util.ExpressionFileWriter;
import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.genedb.GeneDB;
import edu.tau.compbio.genedb.SGDGeneDB;
import edu.tau.compbio.genedb.SpecificGeneDB;
import edu.tau.compbio.geneorder.SysbioAnnotatedGenome;
import edu.tau.compbio.interaction.InteractionMap;
import edu.tau.compbio.interaction.parsers.SIFParser;
import edu.tau.compbio.io.MapFileReader;
import edu.tau.compbio.species.Species;
import edu.tau.compbio.species.TaxonomyUniverse;
import edu.tau.compbio.util.GeneSetsReader;
import edu.tau.compbio.util.OrderedHash;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.StringOps;

import expander.events.FileRequestListener;
import expander.util.ConstStrs;
import expander.util.Constants;
import expander.util.KeyGenerator;
import expander.util.SerialNumberGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 
 * General data item unifying pieces of a session: database objects, gene expression studies,
 * similarity scores data etc.
 * 
 *
 */
public class MainData implements Refreshable {

	private String originalVer = "6.5";
	/**
	 * Organism descriptions keyed by name, filled by loadExpanderOrgsInfo; being transient, the
	 * table is reloaded from file during refresh.
	 */
	private transient Hashtable<String,OrganismInfo> organisms = new Hashtable<String,OrganismInfo>();
	/**
	 * Insertion-ordered by matrix label; stays null until the first successful
	 * loadSimilarityMatrix, and clear sets it back to null.
	 */
	private OrderedHash<String,SimilarityMatrix> simMatrices;
	private Hashtable<String,PreprocGEData> studies = new Hashtable<String,PreprocGEData>();
	/**
	 * Persisted index from study name to its solutions; solutions with a null or empty study ID
	 * sit under the key "no study assoc". refreshTransientComps rebuilds solutions and
	 * setsToSolsMap from this map.
	 */
	private Hashtable<String,List<Solution>> studyToSolsMap = new Hashtable<String,List<Solution>>();
	/**
	 * Maps a base gene-sets solution key to every EnrichmentSol computed on it, so removing the
	 * sets can also remove those results.
	 */
	private transient Hashtable<String, List<Solution>> setsToSolsMap = new Hashtable<>();
	/**
	 * Every registered solution keyed by the unique key assigned in addSolution.
	 */
	private transient Hashtable<String,Solution> solutions = new Hashtable<String,Solution>();
	/**
	 * Ordered list of studies plus solutions that implement SessionData; refreshTransientComps
	 * walks it to restore the studies.
	 */
	private ArrayList<SessionData> sessionDataList = new ArrayList<SessionData>();
	private ArrayList<PreprocGEData> auxilaryDataSets = new ArrayList<PreprocGEData>();
	private transient InteractionMap interactions;
	private String interactionFilePath;
	/**
	 * One gene universe shared by every study and reader in the session, so they all work on the
	 * same GeneData objects; autoFillSym writes symbols into it.
	 */
	private transient GeneList geneUniv = new GeneList();
	/**
	 * A single list instance handed to every study through setVipGenes; setVIPGenes clears and
	 * refills it in place rather than replacing it.
	 */
	private transient GeneList VIPGenes = new GeneList();
	private OrganismInfo orgInfo = null;
	private boolean modified = false;
	private String errMsg = "";
	/**
	 * Supplies the unique solution keys used in addSolution.
	 */
	private KeyGenerator kg = new KeyGenerator(0);
	/**
	 * Keyed by base study name; cloneStudyData and getSerialNumberGenerator share these
	 * generators.
	 */
	private Hashtable<String,SerialNumberGenerator> serialNumGeneratorsHash = new Hashtable<String,SerialNumberGenerator>(); //for getting unique names for
											 //studies clones
	private transient FileRequestListener fileDetector;
	/**
	 * Set by the most recent loadStudy call; when true, refreshTransientComps runs symbol autofill
	 * again after each study is restored.
	 */
	private boolean _autofillSym = false;
	private String sessionName = "Default Session";
	private transient String orgsInfoFileName;
	private transient GeneDB geneDB = null;
	private transient SysbioAnnotatedGenome annotatedGenome = null;

	
	/**
	 * Must be set before refreshTransientComps when an interaction file path is stored, because
	 * the relocation loop there calls this listener whenever the file is missing.
	 */
	public void setFileRequestListenr(FileRequestListener frl){this.fileDetector = frl;}
	
	
	/**
	 * A null or empty file name, or a failed parse, leaves no organism selected (parse failures
	 * also set errMsg); a default organism name absent from the table also leaves orgInfo null.
	 */
	public MainData (String inOrgFileName, String inDefaultOrg){
		if (inOrgFileName == null || inOrgFileName.equals("")) return;
		if (!loadExpanderOrgsInfo(inOrgFileName)) return;		
		if (inDefaultOrg != null){
			this.orgInfo = organisms.get(inDefaultOrg);
		}					
	}


	@Override
	public boolean refreshTransientComps() {
		if (originalVer == null) {
			originalVer = "Unknown";
		}
		//start with reloading the organisms info.
		String orgsFilePath = "./organisms.txt";
		if (!loadExpanderOrgsInfo(orgsFilePath)) return false;
		//now invoke methods refreshTransientComps for all stored solutions 
		geneUniv = new GeneList();
		VIPGenes = new GeneList();
		setsToSolsMap = new Hashtable<>();
		solutions = new Hashtable<String,Solution>();
		int numOfDataObjs = this.sessionDataList.size();
		for(int i=0; i<numOfDataObjs; i++){
			Object data_i = this.sessionDataList.get(i);
			if(data_i instanceof PreprocGEData){
				((PreprocGEData) data_i).setGeneUniv(geneUniv);
				((PreprocGEData)data_i).setFileDetector(fileDetector);
				// The study receives the shared universe and the file listener before its own
				// refresh, which may need both.
				if(!((PreprocGEData)data_i).refreshTransientComps()){
					this.errMsg = "Failed refreshing study data: \"" + ((PreprocGEData) data_i).getName() + "\" ,\n" + ((PreprocGEData) data_i).getErrMsg();
					return false;
				}
				// Passing null makes autoFillSym use the cached gene database or load it; this
				// runs once per restored study.
				if(this._autofillSym) autoFillSym(null);
				// Only solutions filed under the name of a study present in sessionDataList are
				// restored in this loop.
				List assocSols = this.studyToSolsMap.get(((PreprocGEData) data_i).getName());
				if(assocSols!=null){
					int numOfSols = assocSols.size();
					for(int j=0; j<numOfSols; j++){
						Solution sol_j = (Solution) assocSols.get(j);
						// NetworkClustSol gets whatever geneDB is cached at this point, which is
						// null unless autofill or an earlier call already loaded it.
						if(sol_j instanceof Refreshable) ((Refreshable)sol_j).refreshTransientComps();
						if (sol_j instanceof NetworkClustSol){
							((NetworkClustSol)sol_j).setGeneDB(this.geneDB);
						}
						this.solutions.put(sol_j.getKey(),sol_j);
						// Rebuilds the enrichment reverse index: each EnrichmentSol is appended to
						// the list of its base gene-sets key, creating that list on first use.
						if(sol_j instanceof EnrichmentSol){
							String keyOfBaseGroupingSol = ((EnrichmentSol) sol_j).getBaseSetsKey();
							List<Solution> allDescendingSols = this.setsToSolsMap.get(keyOfBaseGroupingSol);
							if(allDescendingSols==null){	//no such solution
								allDescendingSols = new ArrayList<>();
								this.setsToSolsMap.put(keyOfBaseGroupingSol, allDescendingSols);
							}
							allDescendingSols.add(sol_j);
						}
					}
				}
			}
		}
		
		// Solutions without a study are indexed again here but, unlike study-linked ones, are not
		// given a refreshTransientComps call.
		List noAssocSols = this.studyToSolsMap.get("no study assoc");
		if(noAssocSols!=null){
			int numOfSols = noAssocSols.size();
			for(int j=0; j<numOfSols; j++){
				Solution sol_j = (Solution) noAssocSols.get(j);						
				this.solutions.put(sol_j.getKey(),sol_j);
				if(sol_j instanceof EnrichmentSol){
					String keyOfBaseGroupingSol = ((EnrichmentSol) sol_j).getBaseSetsKey();
					List<Solution> allDescendingSols = this.setsToSolsMap.get(keyOfBaseGroupingSol);
					if(allDescendingSols==null){	//no such solution
						allDescendingSols = new ArrayList<>();
						this.setsToSolsMap.put(keyOfBaseGroupingSol, allDescendingSols);
					}
					allDescendingSols.add(sol_j);
				}
			}
		} //done going over solutions			
		
		if(this.interactionFilePath!= null){
			File interactionsFile = new File (this.interactionFilePath);
			// Loops until the stored path exists: each miss asks the listener for a new location
			// using the old file name and parent directory, and a null answer aborts the refresh
			// with false.
			while(true){
				if(new File(this.interactionFilePath).exists()){
					// Compression is chosen from the extension, e.g. "net.sif.gz" gives GZIP,
					// "net.zip" gives ZIP, anything else is read uncompressed.
					OutputUtilities.CompressionType compression = OutputUtilities.CompressionType.UNCOMPRESSED;
					if (interactionFilePath.endsWith(".zip")){
						compression = OutputUtilities.CompressionType.ZIP;
					}
					else if (interactionFilePath.endsWith(".gz")){
						compression = OutputUtilities.CompressionType.GZIP;
					}
					if (!loadInteractionsMap(interactionFilePath,compression,null)){
						this.errMsg = "Failed loading interactions file " + interactionFilePath;
						return false;
					}
					break;
				}
				String fileName = interactionsFile.getName();
				String fileLoc = interactionsFile.getParent();
				this.interactionFilePath = this.fileDetector.getPathOf(fileName, fileLoc);
				if(this.interactionFilePath == null) return false;
			}
		} //done reloading interactions file.
		
		// Auxiliary sets are refreshed last, and their results do not change the returned value.
		if(this.auxilaryDataSets!=null){
			for(PreprocGEData auxData : this.auxilaryDataSets){
				auxData.refreshTransientComps();
			}
		}
		return true;
		
	} // done with method refreshTransientComps
			
	
	/**
	 * Clearing the path as well as the map keeps the next refresh from loading the network again.
	 */
	public void removeNetwork(){
		this.interactionFilePath = null;
		this.interactions = null;
	}
	
	/**
	 * The new map replaces the current one only after parsing succeeds, so on an IOException the
	 * previous network and path stay in place. getGeneDB triggers the lazy load so that symbols
	 * can be attached; with no organism selected it yields null and symbols are skipped.
	 */
	public boolean loadInteractionsMap(String inFileName, OutputUtilities.CompressionType inCompressionType, String inSource){
		try{
			SIFParser parser = new SIFParser();
			InteractionMap interactions = new InteractionMap ("Interactions map - " + this.getSessionName());
			parser.parseInteractionFile(inFileName, inCompressionType, interactions, inSource);
			this.getGeneDB();
			if(this.geneDB!=null){
				interactions.obtainSymbols(this.geneDB);
			}
			this.interactions = interactions;
			this.interactionFilePath = inFileName;
			this.modified = true;
			return true;
		}
		catch (IOException ioe){
			ioe.printStackTrace();
			this.errMsg = "Failed loading interactions from file " + inFileName + " - " + ioe.getMessage();
			return false;
			
		}
	} // done with method loadInteractionsMap
	
	
	
	/**
	 * Requires at least one loaded matrix, since simMatrices is null before that.
	 */
	public SimilarityMatrix getSimMatrix(String inLabel){
		return simMatrices.get(inLabel);
	}
	
	
	public String[] getStudyNames(){
		// Names come in Hashtable iteration order, which has no defined sequence.
		Object names[] = this.studies.keySet().toArray(); 
		String res[] = new String[names.length]; 
		for (int i=0;i<res.length;i++)
			res[i] = names[i].toString();
		return res;
		
	}
	
	public void clear (){
		// The organism table, key generator, VIP gene list and autofill flag are not touched here;
		// the gene universe is emptied in place so every holder of that instance sees it empty.
		this.geneUniv.clear();
		this.studies.clear();
		this.sessionDataList.clear();
		this.serialNumGeneratorsHash.clear();
		this.studyToSolsMap.clear();
		this.setsToSolsMap.clear();
		if(this.auxilaryDataSets != null){
			this.auxilaryDataSets.clear();
		}
		this.orgInfo = null;
		this.solutions.clear();
		this.modified = false;
		this.sessionName = "Default Session";
		this.interactions = null;
		this.interactionFilePath = null;
		this.annotatedGenome =null;
		this.geneDB = null;
		this.simMatrices = null;
	}
	
	
	/**
	 * Removes a gene-sets solution from the key index together with every enrichment solution
	 * built on it; those descendants are also taken out of the list of the study that the gene
	 * sets belong to.
	 */
	public void removeGeneSetsData(String inGeneSetsKey){
		Solution sets = this.solutions.remove(inGeneSetsKey);
		if(sets == null) return;
		String assocStudyID = sets.getStudyID(); 
		List studySols = null;
		if(assocStudyID!=null)
			studySols = this.studyToSolsMap.get(assocStudyID);
		List setSols = this.setsToSolsMap.remove(inGeneSetsKey);
		int size = (setSols == null)? 0 : setSols.size();
		for(int i=0; i < size; i++){
			Solution sol_i = (Solution)setSols.get(i);
			this.solutions.remove(sol_i.getKey());
			if(studySols!=null)
				studySols.remove(sol_i);
		}
		// The session counts as modified only while some study or session data remains.
		this.modified = (this.sessionDataList.isEmpty())? false : true;		
	}
	
	
	public void removeStudy(String studyID){	//should remove all associated solutions!!
		// Removes the study, its solution list and each of those solutions from the key index;
		// when the study had no solution list the method returns before touching the modified
		// flag.
		PreprocGEData study = getStudy(studyID);
		if(study==null) return;
		this.studies.remove(studyID);
		this.sessionDataList.remove(study);
		List sols = this.studyToSolsMap.remove(studyID);
		if(sols==null) return;
		int size = sols.size();
		for (int i=0; i<size; i++){
			Solution sol_i = (Solution)sols.get(i);
			this.solutions.remove(sol_i.getKey());
		}
		this.modified = (this.sessionDataList.isEmpty())? false : true;
	}
	
	
	public String getErrMsg(){return this.errMsg;}
	
	public boolean removeSolution(String inSolKey){
		// A null study ID maps to the "no study assoc" list, the same bucket addSolution uses.
		Solution sol = this.solutions.remove(inSolKey);
		if(sol==null)	return false;
		String associatedStudyName = sol.getStudyID();
		if (associatedStudyName==null)	associatedStudyName = "no study assoc";
		List sols = this.studyToSolsMap.get(associatedStudyName);
		if(sols!=null) 	sols.remove(sol);
		// The "no study assoc" list goes once its last gene sets are removed.
		if(sol instanceof GeneSetsData){
			if(sols!=null && sols.isEmpty()) this.studyToSolsMap.remove("no study assoc");	
			// Gene sets are also SessionData entries, so they are dropped from the session list
			// too.
			this.sessionDataList.remove(sol);
		}
		if(sol instanceof EnrichmentSol){
			String baseSolKey = ((EnrichmentSol) sol).getBaseSetsKey();
			// The cast holds because every list this class places in setsToSolsMap is an
			// ArrayList.
			ArrayList solsFromSameGrouping = (ArrayList) this.setsToSolsMap.get(baseSolKey);
			if(solsFromSameGrouping!=null) solsFromSameGrouping.remove(sol);
		}
		this.modified = true;
		return true;	
	}
		
	
	public List<Solution> getAllStudySols (String inStudyName){	//can be called with null argument if
										//need gene/protein gene sets
		if(inStudyName==null)
			return this.studyToSolsMap.get("no study assoc");		
		return this.studyToSolsMap.get(inStudyName);
	}
	
	
	public Solution getSolution(String inStudyName, String inSolName){
		// Returns the first solution in the study's list whose name matches exactly, or null.
		List<Solution> sols = this.getAllStudySols(inStudyName);
		if(sols == null) return null;
		int size = sols.size();
		for(int i=0;i<size;i++){
			Solution sol_i = sols.get(i);
			if(sol_i.getName().equals(inSolName)) return sol_i;			
		}
		return null; //not found
	}	

	
	public Solution getSolution (String inStudyName, int type){
		// Returns the first solution in insertion order with the given type code.
		List<Solution> sols = this.getAllStudySols(inStudyName);
		if(sols == null) return null;
		int size = sols.size();
		for (int i=0; i< size; i++){
			Solution sol_i = sols.get(i);
			if(sol_i.getType() == type)	return sol_i;
		}
		return null; //not found
	}

	
	public Solution getLastSolution (String inStudyName, int type){
		// Returns the solution appended most recently to the study's list, or null when the study
		// has no list; a null study name selects the unassociated solutions.
		List<Solution> sols = this.getAllStudySols(inStudyName);
		if(sols == null) return null;
		int size = sols.size();
		return sols.get(size-1);
	}

	
	public Solution getSolution (String inSolKey){
		// Besides returning null, a miss leaves a message in errMsg for the caller.
		Solution res = this.solutions.get(inSolKey);
		if(res==null){
			this.errMsg = "solution was not found.";
			return null;
		}
		return res;
	}
	
	
	public void addSolution(Solution inSol, StringBuffer inSolKeyBuffer){		
		// A null or empty study ID files the solution under "no study assoc".
		String studyID = inSol.getStudyID();
		if (studyID ==null || studyID.equals("")) //clustering & gene-sets don't have study association
			studyID = "no study assoc";
		ArrayList sols = (ArrayList) this.studyToSolsMap.get(studyID);
		if(sols==null){
			sols = new ArrayList();
			this.studyToSolsMap.put(studyID, sols);
		}
		sols.add(inSol);
		// The generator fills the caller's buffer with a fresh key; that key becomes the
		// solution's own key and its entry in the index, and the caller reads it back from the
		// same buffer.
		kg.getUniqueKey(inSolKeyBuffer);
		inSol.setKey(inSolKeyBuffer.toString());
		this.solutions.put(inSolKeyBuffer.toString(), inSol);
		// SessionData solutions join the ordered session list, which refreshTransientComps walks.
		if(inSol instanceof SessionData){
			this.sessionDataList.add((SessionData)inSol);
		}		
		// Enrichment results are also recorded under their base gene-sets key so
		// removeGeneSetsData can find them.
		if(inSol instanceof EnrichmentSol){
			String keyOfBaseGroupingSol = ((EnrichmentSol) inSol).getBaseSetsKey();
			ArrayList allDescendingSols = (ArrayList)this.setsToSolsMap.get(keyOfBaseGroupingSol);
			if(allDescendingSols==null){	//no such solution
				allDescendingSols = new ArrayList();
				this.setsToSolsMap.put(keyOfBaseGroupingSol, allDescendingSols);
			}
			allDescendingSols.add(inSol);
		}
		this.modified = true;
		
	}
	
	public InteractionMap getInteractionsMap(){return this.interactions;}
	
	public SysbioAnnotatedGenome getAnnotatedGenome(){
		// Loaded on first request; a null result is not cached, so each later call tries again.
		if (this.annotatedGenome == null){
			this.annotatedGenome = this.loadOrgAnnotatedGenome();
		}
		return this.annotatedGenome;
	}
	


	public void setAnnotatedGenome(SysbioAnnotatedGenome annotatedGenome) {
		this.annotatedGenome = annotatedGenome;
	}
	
	
		
	/**
	 * Skips the first line as a header and reads until end of file or the first empty line.
	 * Tab-separated columns in order: name, taxonomy ID, index into OrganismInfo.OrgID values,
	 * data file name, "min/default" start range, "max/default" end range, ';'-separated gene DB
	 * URLs, KEGG URL, wiki URL, default PWM file, '_'-separated reference genomes, genome DB URL,
	 * genome annotation URL. Any missing token or bad number returns false with errMsg set,
	 * keeping organisms already parsed.
	 */
	private boolean loadExpanderOrgsInfo (String inFileName){
		String name = null;		
		try{
			if(this.organisms == null) this.organisms = new Hashtable<String,OrganismInfo>();
			FileReader read = new FileReader(inFileName);
			BufferedReader bfr = new BufferedReader(read);			
			String line = bfr.readLine();
			while((line=bfr.readLine())!=null && !line.equals("")){
				StringTokenizer strTok = new StringTokenizer(line,"\t");
				name = strTok.nextToken();
				int id = -1;//an empty id field leaves -1
				String idStr = strTok.nextToken();
				if(!idStr.equals("")) id = Integer.parseInt(idStr);
				OrganismInfo newOrg = new OrganismInfo (name,id);
				//set reference id (what the organism serves as. i.e  primary/model organism for) info:
				int refId = Integer.parseInt(strTok.nextToken());
				OrganismInfo.OrgID[] orgIDs = OrganismInfo.OrgID.values();
				if(refId < 0 || refId >= orgIDs.length)
					throw new Exception("Unexpected ref ID ");
				newOrg.setRefIds(orgIDs[refId]);
				//set general gene-expr. data file name
				String dataFileName = strTok.nextToken();
				newOrg.setDataFileName(dataFileName);
				//set range of cluster-sizes allowed (for promoters analysis) (default+max range)
				StringTokenizer internalStrTok = new StringTokenizer(strTok.nextToken(),"/");
				int promRangeStartMin = Integer.parseInt(internalStrTok.nextToken());
				int promRangeStartDef = Integer.parseInt(internalStrTok.nextToken());
				internalStrTok = new StringTokenizer (strTok.nextToken(),"/");
				int promRangeEndMax = Integer.parseInt(internalStrTok.nextToken());
				int promRangeEndDef = Integer.parseInt(internalStrTok.nextToken());
				// Example: start field "100/200" and end field "900/600" pass, since 900 >= 600,
				// 100 <= 200, 900 >= 100 and 600 >= 200; an end default of 150 would fail the last
				// test.
				if(promRangeEndMax < promRangeEndDef || //max needs to hold greater values than default
						promRangeStartMin > promRangeStartDef	|| //min needs to hold smaller values than default
						promRangeEndMax < promRangeStartMin || //endMax is greater ... 
						promRangeEndDef < promRangeStartDef	)
					throw new IndexOutOfRangeException("Illegal promoter analysis hits range");
				newOrg.setPromAnalRange(promRangeStartDef, promRangeEndDef, promRangeStartMin, promRangeEndMax);
				//set gene db urls
				String geneDBURLs = strTok.nextToken();
				String keggURL = strTok.nextToken();
				newOrg.setGeneKeggDBURL(keggURL);
				String wikiURL = strTok.nextToken();
				newOrg.setGeneWikiDBURL(wikiURL);
				internalStrTok = new StringTokenizer(geneDBURLs,";");
				String internalTok = "_url=";
				String[] buf = new String[2];
				// An entry without "_url=" is stored under "Default" and ends the loop, so entries
				// after it are ignored. Otherwise the part before the marker is the key, and the
				// URL is the second part with its first four characters dropped (the marker length
				// minus one).
				while (internalStrTok.hasMoreTokens()){
					String nextURL = internalStrTok.nextToken();
					if(!nextURL.contains(internalTok)){ //first (only) url with no specific key - saves use as default.
						newOrg.addGeneDBURL("Default", nextURL);
						break;
					}
					StringOps.splitIntoBuffer(nextURL, internalTok, buf);
					String url = buf[1].substring(internalTok.length()-1);
					newOrg.addGeneDBURL(buf[0], url);
				}
				newOrg.setDefaultPWMFile(strTok.nextToken());
				String[] refGenomes = strTok.nextToken().split("_");
				newOrg.setRefGenomes(refGenomes);
				String genomeDbURL = strTok.nextToken();
				newOrg.setGenomeDBURL(genomeDbURL);
				String genomeAnnotUrl = strTok.nextToken();
				newOrg.setGenomeAnnotURL(genomeAnnotUrl);
				this.organisms.put(name,newOrg);
			}
			bfr.close();
			read.close();
		}		
		catch (Exception e){
			this.errMsg = e.getMessage();
			e.printStackTrace();
			return false;
		}
		return true;
		
	}
	
	public ArrayList<String> getSimMatrixNames(){		
		// Null, not an empty list, when no matrix has been loaded.
		if(simMatrices == null)
			return null;
		return simMatrices.getOrderedKeys();
	}
	

	public GeneDB getGeneDB(){
		// Lazy load; a null result (no organism or missing files) is not cached, so each call
		// retries.
		if(this.geneDB==null)
			this.geneDB = this.loadOrganismInfoFile();
		return this.geneDB;
	}
	
	
	/**
	 * Reads files relative to the working directory under ./organisms/<name>/. Baker's yeast,
	 * identified by taxonomy lookup, uses SGD_features.tab.gz through SGDGeneDB. Every other
	 * organism uses gene_info.gz through SpecificGeneDB, building a Species from the taxonomy ID
	 * and name when the taxonomy has none. A missing directory or file prints a message and
	 * returns null, as does any exception.
	 */
	private GeneDB loadOrganismInfoFile(){
		if(this.orgInfo==null) return null;
		String orgName = this.orgInfo.getName();
		try{
			TaxonomyUniverse tu = new TaxonomyUniverse();
			int taxID = this.orgInfo.getOrgID();
			Species species = tu.getDefSpeciesByTaxID(taxID);
			GeneDB geneDB = null;
			String fileLoc = "./organisms" + File.separator + orgName + File.separator;
			String filePath = fileLoc + "gene_info.gz";
			if(!new File(fileLoc).exists()){
				System.out.println(filePath + " directory does not exist.");
				return null;
			}
			if(species!=null && species.equals(TaxonomyUniverse.getSaccharomycesCerevisiae())){
				filePath = fileLoc +  "SGD_features.tab.gz";
				if(!new File(filePath).exists()){
					System.out.println(filePath + " - file was not found in the specified path.");
					return null;
				}
				GeneDB o = new SGDGeneDB(fileLoc);
				((SGDGeneDB)o).readFeatures(filePath);
				return o;
			}
			if(new File(filePath).exists()){
				if (species == null){
					species = new Species(taxID,orgInfo.getName());
				}
				geneDB = new SpecificGeneDB(species,filePath);
				return geneDB;
			}
			System.out.println(filePath + " - file was not found in the specified path.");
			return null;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;			
		}
	} // done with loadOrganismInfoFile
	
	
	
	/**
	 * Builds the genome from ./organisms/<name>/positions/. Yeast reads SGD features from the
	 * organism folder; other species read UCSC positions.gz plus conv.gz when it exists (null
	 * otherwise), with a bin column only for fly. Only IOException is caught, and it sets errMsg.
	 */
	private SysbioAnnotatedGenome loadOrgAnnotatedGenome(){
		if(this.orgInfo==null) return null;
		String orgName = orgInfo.getName();
		try{
			TaxonomyUniverse tu = new TaxonomyUniverse();
			int orgID = orgInfo.getOrgID();
			Species species = tu.getDefSpeciesByTaxID(orgID);
			if (species == null){
				species = new Species(orgID,orgName);
			}
			SysbioAnnotatedGenome res = null;
			String orgDataLoc = "./organisms" + File.separator + orgName + File.separator + "positions" + File.separator;
			if(!new File(orgDataLoc).exists()){
				System.out.println(orgDataLoc + " directory does not exist.");
				return null;
			}
			String convPath = orgDataLoc + "conv.gz";
			if(!new File(convPath).exists()){
				convPath = null;
			}
			String posPath = orgDataLoc + "positions.gz";
			GeneDB domain = getGeneDB();
			res = new SysbioAnnotatedGenome (species,domain);
			if(species.equals(TaxonomyUniverse.getSaccharomycesCerevisiae())){
				String fileLoc = "./organisms" + File.separator + orgName + File.separator;
				res.readSGDFeatures(fileLoc+ "SGD_features.tab.gz",OutputUtilities.CompressionType.GZIP);
			}
			else{
				// True only for fly data, whose UCSC files this reader expects to carry a leading
				// bin column.
				boolean hasBinCol = species.equals(TaxonomyUniverse.getFly());
				res.readUCSCFeatures(convPath, posPath, null, OutputUtilities.CompressionType.GZIP,hasBinCol);
			}
			return res;
		}		
		catch (IOException e){
			this.errMsg = e.getMessage();
			e.printStackTrace();
			return null;
		}
	} // done with method loadOrgAnnotatedGenome
	

	public boolean hasStudy(String inStudyName){
		if (this.studies != null && this.studies.containsKey(inStudyName)){
			return true;
		}
		return false;
	}

	public boolean writeDataIntoFile(String inFileName, String inStudyName,	boolean raw, boolean writeSymbolCol) {
		// Returns false only when the study is missing. In raw mode the raw data is repointed at
		// the written file, with a default parsing config and the writer's file code, so later
		// reparsing reads this output.
		PreprocGEData study = getStudy(inStudyName);
		if(study==null) return false; 
		ExpressionFileWriter writer = new ExpressionFileWriter();
		writer.setWriteSymbolCol(writeSymbolCol);
		writer.setWriteSeries(true);
		if (raw){
			int fileCode = writer.writeData(inFileName, study.getRawData());
			study.getRawData().setStudyFileName(inFileName);
			study.setLastParsingConfig(new ParsingConfig());
			study.getRawData().setStudyFileCode(fileCode);
		}
		else{
			writer.writeData(inFileName, study);
		}
		return true;
	}


	public boolean writeDetCallStat(String inDirName, String inStudyName,
			boolean raw) {
		// The result reports only whether the study exists and, when raw is false, whether it has
		// been preprocessed.
		PreprocGEData study = getStudy(inStudyName);
		if(study==null) return false;
		if(!raw && !study.isPreprocessed())	return false;
		return true;
	}

	
//////////////////////////////////////////////
//////////load methods (begin)
///////////////////////////////////////////////
	
	public boolean loadSimilarityMatrix (String inName, String inOrgName, String inFileName,
			OutputUtilities.CompressionType compression){	
		// A non-null organism name switches the selected organism without clearing the session,
		// and an unknown name leaves none selected. A matrix loaded under an existing label
		// replaces the old one.
		if (inOrgName !=null){
			this.orgInfo = this.organisms.get(inOrgName);
		}
		SimilarityMatrix<String> mat = new SimilarityMatrix<>();
		mat.setName(inName);
		try{
			mat.readTabDelimited(inFileName, compression);
		}
		catch (Exception e){
			this.errMsg = "Failed reading similarity file " + e.getMessage();
			e.printStackTrace();
			return false;
		}
		if (this.simMatrices == null){
			this.simMatrices = new OrderedHash<String, SimilarityMatrix>();
		}
		this.simMatrices.put(inName, mat);
		return true;
	} // done with method loadSimilarityMatrix
	

	public boolean loadRankedGenesData(String inName, String inFileName, String inOrgName,
			StringBuffer inKeyBuffer) {
		// A null organism, or one different from the current organism, clears the whole session
		// first; with a null name no organism is selected afterwards.
		if (inOrgName == null || (this.orgInfo != null && !inOrgName.equals(this.orgInfo.getName()))){
			this.clear();
		}
		if (inOrgName !=null){
			this.orgInfo = this.organisms.get(inOrgName);
		}		
		ArrayList info = new ArrayList ();
		info.add ("Organism: " + inOrgName);
		info.add ("Gene ranks loaded from file: " + inFileName);
		GeneRankedList newGeneRanks = new GeneRankedList(inName,inOrgName,info);
		MapFileReader reader = new MapFileReader();
		HashMap<String,String> map = new HashMap<>();
		boolean mapRead = reader.readMapFile(inFileName,map,null);
		if(!mapRead){
			this.errMsg = "Error reading file:  " + inFileName;
			return false;
		}
		
		// Each value is parsed as a float, so a non-numeric value throws NumberFormatException out
		// of this method; keys are visited in HashMap order.
		Set<String> keys = map.keySet();
		for(String key : keys) {
			float val = Float.parseFloat(map.get(key));
			newGeneRanks.addRankedGene(key,val);
		}
		
		addSolution(newGeneRanks, inKeyBuffer);
		this.modified = true;
		// Symbols are filled in for the whole gene universe once the ranked list is registered.
		if(this.geneDB==null) this.geneDB = loadOrganismInfoFile();
		autoFillSym(geneDB);
		return true;
	} // done with method loadRankedGenesData
	
	
	public boolean loadGeneSets (String inName, String inFileName, String convFilePath, String inOrgName,
			String inDelimiter, StringBuffer inKeyBuffer){
		//if the orgName of loaded sets data differs from org name associated with current session clear
		//the session and reset it with new data
		if (inOrgName == null || (this.orgInfo != null && !inOrgName.equals(this.orgInfo.getName()))){
			this.clear();
		}
		if (inOrgName !=null){
			this.orgInfo = this.organisms.get(inOrgName);
		}		
		ArrayList info = new ArrayList ();
		info.add ("Organism: " + inOrgName);
		info.add ("Gene sets loaded from file: " + inFileName);
		GeneSetsData newGeneSets = new GeneSetsData(inName,inOrgName,info);
		// The reader registers parsed genes into the shared gene universe; an optional conversion
		// map translates IDs, and a non-empty delimiter overrides the reader's own.
		GeneSetsReader reader = new GeneSetsReader();
		if(convFilePath!=null){
			MapFileReader mapR = new MapFileReader();
			HashMap<String,String> convMap = new HashMap<>();
			boolean mapRead = mapR.readMapFile(convFilePath,convMap,null);
			if(!mapRead){
				this.errMsg = "Error reading file:  " + convFilePath + "\n" +  reader.getMsg();
				return false;
			}
			reader.setIdConversionMap(convMap);
		}
		if(inDelimiter!=null && !inDelimiter.equals(""))
			reader.setDelimiter(inDelimiter);
		reader.parseSetsFile(inFileName, newGeneSets, geneUniv);
		if (!reader.getSuccess()){
			this.errMsg = "Error reading file:  " + inFileName + "\n" +  reader.getMsg();
			return false;
		}
		addSolution(newGeneSets, inKeyBuffer);
		this.modified = true;
		// Autofill runs only when the sets file carried no gene symbols.
		if(!reader.hasSymbols()){
			if(this.geneDB==null) this.geneDB = loadOrganismInfoFile();
			autoFillSym(geneDB);
		}
		return true;
	} // done with method loadGeneSets
	
	
	
	
	public boolean loadChipSeq (String inName, String inFileName, String inOrgName, String refGenome, int startPos,
							   int endPos, int endType, String ensemRelease, String inDelimiter, int topKclosestGenes, int limitDistance,
							   StringBuffer inKeyBuffer){
		//if the orgName of loaded sets data differs from org name associated with current session clear
		//the session and reset it with new data
		if (inOrgName == null || (this.orgInfo != null && !inOrgName.equals(this.orgInfo.getName()))){
			this.clear();
		}
		// Later lines read orgInfo.getOrgID(), so the organism name must be present in the
		// organism table.
		if (inOrgName !=null){
			this.orgInfo = this.organisms.get(inOrgName);
		}		
		ArrayList info = new ArrayList ();
		info.add ("Organism: " + inOrgName);
		info.add ("Reference Genome: " + refGenome);
		info.add ("Chip-Seq loaded from file: " + inFileName);
		info.add ("Start position at: " + Integer.toString(startPos) + " from the TSS");
		// The end position is reported relative to the TSS for Constants.TSS_END, and to the TTS
		// for any other end type.
		if(endType == Constants.TSS_END)
			info.add ("End position at: " + Integer.toString(endPos) + " from the TSS");
		else
			info.add ("End position at: " + Integer.toString(endPos) + " from the TTS");
		info.add ("Top k closest genes: " + Integer.toString(topKclosestGenes));

		// Reference genome files are looked up under
		// ./organisms/<organism>/refGenome/<refGenome>/.
		ChipSeqData newChipSeq = new ChipSeqData(inName,inOrgName,"./organisms/" + inOrgName + "/refGenome/" + refGenome + "/",startPos,endPos,endType,ensemRelease,orgInfo.getOrgID(),
				topKclosestGenes,info);
		ChipSeqReader reader = new ChipSeqReader();
		if(inDelimiter!=null && !inDelimiter.equals(""))
			reader.setDelimiter(inDelimiter);
		reader.parseChipSeqFile(inFileName, newChipSeq.getChipSeqPeaks(), newChipSeq.getRefGenome(), startPos, endPos, endType, newChipSeq, geneUniv, orgInfo.getOrgID(),
				topKclosestGenes, limitDistance);
		info.add("Total peaks in file: " + Integer.toString(reader.getNumOfPeaks()));
		info.add("Number of gene hits : " + Integer.toString(reader.getNumOfUniqueAssociatedGenes()));
		// Reader results are copied into the data object before the success check, and a failed
		// parse returns false without registering it.
		newChipSeq.setGeneToPeakCount(reader.getGeneToPeakCount());
		newChipSeq.setGeneToPos(reader.getGeneToPos());
		newChipSeq.setGff(reader.isGff());
		newChipSeq.setUcsc2GeneMap(reader.getMapUcsc2GeneId());
		newChipSeq.setTotalHits(reader.getTotalHits());
		newChipSeq.setMapUcsc2Strand(reader.getMapUcsc2Strand());
		if (!reader.getSuccess()){
			this.errMsg = "Error reading file:  " + inFileName + "\n" +  reader.getMsg();
			return false;
		}
		newChipSeq.setDistributions(reader.getDistributions());
		newChipSeq.setStranded(reader.isStranded());
		newChipSeq.setAddScore(reader.isAddScore());
		newChipSeq.setMaxScore(reader.getMaxScore());
		newChipSeq.setMinQval(reader.getMinQval());
		newChipSeq.setGenomicRegionsLength(reader.getGenomicRegionsLength());

		addSolution(newChipSeq, inKeyBuffer);
		this.modified = true;
		// Autofill runs only when the peaks file carried no gene symbols.
		if(!reader.hasSymbols()){
			if(this.geneDB==null) this.geneDB = loadOrganismInfoFile();
			autoFillSym(geneDB);
		}
		// Skipped records are noted in the info lines only when there were any.
		int skipRecords = reader.getSkippedRecord();
		if(skipRecords != 0)
			info.add("Number of skipped records: " + Integer.toString(skipRecords));

		return true;
	} // done with method loadChipSeq
	
	
	
	
	/**
	 * Reads ./organisms/<name>/allGenes.txt, skipping the header line and stopping at the first
	 * empty line, and collects the first tab-separated column. Returns null with errMsg set when
	 * no organism is selected or the file cannot be read.
	 */
	public Set readAllGeneIDs (){
		HashSet<String> res;
		if(this.orgInfo == null) return null;
		String filePath = "./organisms" + File.separator + this.orgInfo.getName() + File.separator + "allGenes.txt";
		try{
			res = new HashSet<String>();
			FileReader read = new FileReader(filePath);
			BufferedReader bfr = new BufferedReader(read);
			String line = bfr.readLine();		
			while((line=bfr.readLine())!=null && !line.equals("")){
			  StringTokenizer strTok = new StringTokenizer(line,"\t");
			  //the gene ID is the first column
			  String nextID = strTok.nextToken();
			  res.add(nextID);
			}
			bfr.close();
			read.close();
		}
		catch (FileNotFoundException fnfe){
			fnfe.printStackTrace();
			this.errMsg = filePath + " - file was not found in the specified path.";
			return null;
		}
	  catch (IOException ioe){
	  	ioe.printStackTrace();
	  	this.errMsg = "Error reading file: " + filePath;
	  	return null;			
	  }
		return res;
	} // done with readAllGeneIDs
	
	
	
	
	public void runSymbolAutofill(String inStudyName, GeneDB inGeneDB) {
		// The study is only checked for existence; autofill then covers the whole shared gene
		// universe, not just this study.
		PreprocGEData study = this.getStudy(inStudyName);
		if(study==null) return;	
		autoFillSym(inGeneDB);		
	} // done with method runSymbolAutofill
	
	
	/**
	 * A supplied database replaces the cached one; otherwise the cached one is used or loaded.
	 * Genes that are null, have no ID or are unknown to the database are skipped, and matched
	 * genes have their symbol overwritten with the database entry name.
	 */
	private void autoFillSym(GeneDB inGeneDB){
		if (inGeneDB!=null)	this.geneDB = inGeneDB;
		else if(this.geneDB == null) this.geneDB = loadOrganismInfoFile();
		if (this.geneDB==null) return;
		int univSize = this.geneUniv.size();
		String geneSymbol = null;
		String geneID = null;
		for(int j=0;j<univSize;j++){
			GeneData nextGene = this.geneUniv.get(j);
			if(nextGene == null) continue;
			geneID = nextGene.getID(); 
			if(geneID==null || this.geneDB.getEntry(geneID)==null) continue;
			geneSymbol = this.geneDB.getEntry(geneID).getName();
			nextGene.setSymbol(geneSymbol);			
		}		
	} // done with method autoFillSym
	
	
	public boolean cloneStudyData (String inName, StringBuffer newStudyNameBuff){
		PreprocGEData baseStudy = this.studies.get(inName);
		if(baseStudy==null) return false;
		// The first clone of a study seeds its generator with the study's index plus one, e.g. 3
		// for index 2; a generator created earlier through getSerialNumberGenerator is reused
		// instead.
		SerialNumberGenerator sng = this.serialNumGeneratorsHash.get(baseStudy.getName());
		if(sng==null){
			sng = new SerialNumberGenerator (baseStudy.getInd()+1);
			this.serialNumGeneratorsHash.put(baseStudy.getName(), sng);  
		}
		// The clone is registered as a new study with no solutions, and its name is appended to
		// the caller's buffer.
		PreprocGEData newStudy = new PreprocGEData (baseStudy,sng.getNextNumber());
		String newStudyName = newStudy.getName();
		this.studies.put(newStudyName, newStudy);
		this.sessionDataList.add(newStudy);
		newStudyNameBuff.append(newStudyName);
		this.modified = true;
		return true;
	} // done with cloneStudyData
	
	
	
	
	public boolean loadAuxilaryData(String inName, int inType, int inScale,  String inFilePath){
		ExpressionFileReader reader = new ExpressionFileReader();		
		// Parsing uses the default ParsingConfig settings plus the standard missing-value
		// indicators.
		ParsingConfig parsConf = new ParsingConfig();
		reader.addMissingValIndicators(ConstStrs.MISSING_VAL_INDICATORS);		
		reader.updateParser(parsConf.delimiter, parsConf.headerRowNum, parsConf.firstDataRowNum, parsConf.firstDataColNum, 
				parsConf.geneIdColNum, parsConf.geneSymbolColNum, parsConf.forbiddenStrsInColNames, parsConf.compression,parsConf.detectionCalls);
		// Requires a selected organism because its name is read here. The set shares the session
		// gene universe but is kept only in auxilaryDataSets, not in studies or sessionDataList.
		PreprocGEData auxData = new PreprocGEData(inType,inScale,inName,orgInfo.getName(),null,
				inFilePath,null,this.geneUniv,false);
		reader.parseData(inFilePath, auxData,false);
		this.auxilaryDataSets.add(auxData);
		this.modified = true;
		return true;
	}

	
	
	
	public boolean loadStudy(int inDataType, int inDataScale, String inName, String inPubmedId,
			String inFileName, String inConvFileName, String inOrgName, Hashtable inSeriesHash,				
			ParsingConfig inConfig, StringBuffer nameBuff, float inFloorVal, boolean inSymAutoFill, boolean inDetCalls ){
		try{
			// A null organism, or one different from the current organism, clears the whole
			// session before loading.
			if (inOrgName == null || (this.orgInfo != null && !inOrgName.equals(this.orgInfo.getName()))){
				this.clear();
			}
			if (inOrgName !=null){
				this.orgInfo = this.organisms.get(inOrgName);
			}
			
			PreprocGEData newStudy = new PreprocGEData (inDataType, inDataScale, inName, inOrgName, inPubmedId,
							inFileName,inConvFileName,geneUniv,inDetCalls);
			newStudy.setFloorVal(inFloorVal);
			if(!newStudy.loadData(inConfig)){
				this.errMsg = newStudy.getErrMsg();
				return false;
			}	
			// The autofill choice is stored session-wide, so the latest loadStudy call decides
			// what refreshTransientComps does.
			this._autofillSym = inSymAutoFill;
			if(inSymAutoFill){
				// The gene database is read from disk again here rather than taken from the cache,
				// and autoFillSym then caches it.
				GeneDB geneDB = this.loadOrganismInfoFile();
				autoFillSym(geneDB);
			}
			if(inSeriesHash!=null)
				newStudy.assignConditionsSeries(inSeriesHash);
			
			
			String studyDataName = newStudy.getName();
			// A study with the same name is removed, along with its solutions, before the new one
			// takes its place.
			PreprocGEData sameNameStudy = this.studies.get(studyDataName);
	    if(sameNameStudy!=null) 
	    	this.removeStudy(studyDataName);
						
			this.studies.put(studyDataName, newStudy);
			this.sessionDataList.add(newStudy);
			// The new study gets the shared VIP list instance, so later setVIPGenes calls reach
			// it.
			newStudy.setVipGenes(this.VIPGenes);
			nameBuff.append(studyDataName);
			this.modified = true;
			return true;
		}
		catch (Throwable t){
			t.printStackTrace();
			return false;
		}		
	} // done with method loadStudy	
		
	
	
// ///////////////////////
// load methods (end)	
// ///////////////////////	

	public ArrayList getAllGroupAnalSols(String inSetsKey)	{
		// Null when no enrichment solution was built on these gene sets.
		return (ArrayList)this.setsToSolsMap.get(inSetsKey);
	}
	
	
	public PreprocGEData getStudy (String inName){
		return this.studies.get(inName);
	}
	
	
	public String[] getOrgNames(){
		// Names come in Hashtable iteration order.
		Object orgs[] = organisms.keySet().toArray(); 
		String res[] = new String[orgs.length]; 
		for (int i=0;i<res.length;i++)
			res[i] = (String)orgs[i];
		return res;
	}
	

	
	public SerialNumberGenerator getSerialNumberGenerator(String inKey){
		// Creates and stores a default generator on first request, so later cloneStudyData calls
		// for the same key reuse it.
		SerialNumberGenerator res = this.serialNumGeneratorsHash.get(inKey);
		if (res==null){
			res = new SerialNumberGenerator();
			this.serialNumGeneratorsHash.put(inKey, res);
		}			
			return res;
	}
	
	
	public OrganismInfo getOrgInfo(){
		return this.orgInfo;
	}
	
	public OrganismInfo getOrgInfo(String inOrgName){
		return this.organisms.get(inOrgName);
	}
	
	
	public GeneList getGeneUniv(){
		return this.geneUniv;
	}
	

	public ArrayList getSessionDataList() {
		// Returns the live list, so changes made by the caller affect the session.
		return sessionDataList;
	}


	public boolean isModified() {
		return modified;
	}


	public void setModified(boolean b) {
		this.modified = b;		
	}
	
	
	public boolean is_autofillSym(){
		return this._autofillSym;
	}
	
	
	public boolean isDetectionCallInStudyFiles(String inName){
		// The study must exist; an unknown name makes getStudy return null.
		return this.getStudy(inName).isDetectionCallInStudyFile();
	}


	public Hashtable<String,OrganismInfo> getOrgsHash() {
		return this.organisms;
	}


	public String getSessionName() {
		return sessionName;
	}
	
	
	public void setSessionName (String sessionName) {
		this.sessionName = sessionName;
	}


	public String getInteractionFilePath() {
		return interactionFilePath;
	}
	
	
	public List<PreprocGEData> getAuxilaryDataSets(){
		return auxilaryDataSets;
	}


	/**
	 * Refills the shared VIP list in place with genes found in the universe and returns how many
	 * IDs matched, e.g. 2 for IDs "a","b","c" when only "a" and "c" are known. A repeated ID is
	 * counted each time. On an exception it returns -1 with the list partly filled.
	 */
	public int setVIPGenes(Collection<String> geneIDs) {
		this.VIPGenes.clear();
		try{
			int res = 0;
			for(String id : geneIDs){
				GeneData gene = geneUniv.get(id);
				if(gene==null) continue;
				res++;
				this.VIPGenes.add(gene);
				// Each study is handed the same list instance, so all of them see the contents as
				// filled so far.
				for(SessionData dataObj : sessionDataList){
					if(dataObj instanceof PreprocGEData){
						((PreprocGEData)dataObj).setVipGenes(this.VIPGenes);
					}
				}
			}
			return res;		
		}	
		catch(Exception e){
			e.printStackTrace();
			return -1;			
		}
	} // done with method setVIPGenes	
	
	
} // done with class MainData
