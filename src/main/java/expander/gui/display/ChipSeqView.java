/*
 * Builds a ChIP-seq results window from a ChipSeqData object. The constructor stores the data and
 * calls initView once. initView fills an info panel, a tabbed panel and a pie chart and hands each
 * to the ComplexedView base through addView. It reads chromosome names, lengths and centromeres
 * from the reference genome's chromInfo.txt and places each associated gene once on a chromosome
 * drawing. For organism IDs 9606 and 10090 it adds a bar chart comparing hit and genome
 * percentages per region, annotated with p-values from calculatePvalues. createChipSeqTable
 * flattens the peaks into one row per peak-gene association, with a UCSC browser link.
 */
package expander.gui.display;

import edu.tau.compbio.ds.ChipSeqList;
import edu.tau.compbio.ds.ChipSeqPeakData;
import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.gui.display.SortableTablePanel;
import edu.tau.compbio.gui.display.TabbedDisplayPanel;
import edu.tau.compbio.gui.display.TextPanel;
import edu.tau.compbio.math.TailProbs;

import expander.ds.ChipSeqData;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFrame;

public class ChipSeqView extends ComplexedView  implements PotentiallyActiveView {
	
	static final int[] VIEW_MAP = {2,1,0,0,0};
	static final int[] CHROMOSOME_TABLE_VIEW_PANEL_POS = {1};
	static final int[] PIE_PANEL_POS = {0,3};
	static final int[] INFO_PANEL_POS = {0,2};
	static final String CHROMOSOME_VIEW_TITLE = "Chromosome positions";
	static final String REGION_PVALS_TITLE = "Regions hits enrichment";
	static final String PIE_CHART_TITLE = "Peaks Distribution";
	int[][] yAxisInterval = {{0,100},{0,100}};
	/**
	 * The order of these labels matches the region index constants 0 to 6, so bar i is region i.
	 */
	String[] categories = {"5UTR","3UTR", "Exon", "Intron","Upstream TSS","Downstream TTS", "Intergenic"};
	String[] yAxisLabel = {"Hits Percentage [%]","Genome Percentage [%]"};
	String[] seriesLabel = {"Genome","Genome"};
	String categoryTitle = "Genome Regions";
	
	static final String INFO_TITLE = "Chip-Seq Info:";
	static final String SET_TABLE_TITLE = "Peaks Annotations";
	static final String CHIP_SEQ_TITLE = "Chip-Seq results";
	/**
	 * INTERGENIC and GENOME share index 6. In the hit distribution, slot 6 counts intergenic hits,
	 * but in the region-length array, initView overwrites it with the whole genome length.
	 */
	public static final int UTR_5 = 0, UTR_3 = 1, EXON = 2, INTRON = 3, UPSTREAM = 4, DOWNSTREAM = 5, INTERGENIC = 6,  GENOME = 6;
	/**
	 * A negative entry marks a region that calculatePvalues skips. Slot 6 starts at -1, so the
	 * genome/intergenic bar never gets a p-value; slots 4 and 5 are set to -1 when their region
	 * length is zero.
	 */
	private Double [] regionPvalues = {(double) 0 , (double) 0 , (double) 0 , (double) 0 , (double) 0 , (double) 0, -1.0};
	private String ucscUrl ="http://genome.ucsc.edu/cgi-bin/hgTracks?db=";
	private ChipSeqData sol;
	private TextPanel infoPanel;
	private SortableTablePanel  chipSeqResultsTable;
	private TabbedDisplayPanel chrViewAndTable;
	private static final double[] VIEW_DEV_MAP = {0.25, 0.5};

	
	static final String[] TITLE_WITH_BED_SCORE = 
		new String[] { "Peak ID", "Chromosome Pos","Gene ID", "Gene Symbol","Transcript ID","Strand","Dist from TSS","Seq Type", "Intensity" };
	static final String[] TITLE_WITH_GFF_SCORE = 
			new String[] { "Peak ID", "Chromosome Pos","Gene ID", "Gene Symbol","Transcript ID","Strand","Dist from TSS","Seq Type", "Q-value" };
	static final String[] TITLE_NO_SCORE = 
			new String[] { "Peak ID", "Chromosome Pos","Gene ID", "Gene Symbol","Transcript ID","Strand","Dist from TSS","Seq Type"};
	

	/*
	 * Data Members
	 */
	private ChromosomeView chromView;
	private barChart regionBarPval;
	private String  refGenome;
	/**
	 * Accumulated inside initView as the denominator for genome percentages. It is never reset, so
	 * initView must run only once per instance.
	 */
	private double totalGenome = 0;
	
	/**
	 * An enumeration that represents the button the user pressed on the toolbar
	 */
	public enum ToolBarItem {
		RESET_TOOL (0),
		SAVE_IMAGE_TOOL (7),
		ZOOM_IN_TOOL(1),
		ZOOM_OUT_TOOL(2),
		VIEW_STRAND(12);

		private int ind = -1;
		ToolBarItem(int ind) { this.ind = ind;};

		/**
		 * 
		 * @return the index of the button in the toolbar panel
		 */
		public int getIndex() {return ind;}		
	}
	
	/**
	 * sol must be assigned before initView runs, because initView reads everything from it.
	 */
	public ChipSeqView(JFrame owner, ChipSeqData inSol) {
		super(owner, VIEW_MAP, VIEW_DEV_MAP);
		sol = inSol;
		initView();
		
	}

	protected void initView() {
		// String.split drops trailing empty strings, so a path ending in a slash yields its last
		// directory name. That name becomes the db parameter of the UCSC link.
		String []  refGenomePath = sol.getRefGenome().split("/");
		this.refGenome =  refGenomePath[refGenomePath.length - 1 ];
		infoPanel = new TextPanel();
		infoPanel.addRow(INFO_TITLE, 0, 0);			
		infoPanel.addRow(sol.getOpInfo(),1,1);
		String viewName = INFO_TITLE;
		// Strips the trailing colon, so the view is named "Chip-Seq Info".
		if (viewName.indexOf(":") >= 0) {
			viewName = viewName.substring(0,viewName.indexOf(":"));
		}
		
		super.addView(infoPanel,null, viewName, INFO_PANEL_POS, false);
		
		
		
		
		
		//Build data for chromosomeView
		
		ArrayList<Double> totalLengthChroms = new ArrayList<Double>();
		ArrayList<Double> chromsCentromers = new ArrayList<Double>();
		ArrayList<ArrayList<Double[]>> locations = new ArrayList<ArrayList<Double[]>>();
		ArrayList<String> chrsNames = new ArrayList<String>();
		// Plain concatenation, so getRefGenome is expected to end with a path separator.
		String chromInfoFile = sol.getRefGenome() + "chromInfo.txt";
		long totalGenomeLength =0;
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(chromInfoFile));
			String line = reader.readLine();
			String[] lineSplit;
			
			while (line != null ) {
				// Each line is tab-separated: chromosome name, length, centromere position.
				lineSplit = line.split("\t");
				// Keeps the text after the first "r", so "chr12" splits into "ch" and "12" and is
				// stored as "12".
				chrsNames.add(lineSplit[0].split("r")[1]);
				totalLengthChroms.add(new Double(Double.parseDouble(lineSplit[1])));
				totalGenomeLength += Double.parseDouble(lineSplit[1]);
				chromsCentromers.add(new Double(Double.parseDouble(lineSplit[2])));
				line = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Chromosome order follows the file's line order. Peak chromosome numbers index locations
		// as chrNum-1, which relies on that order.
		sol.setChrNames(chrsNames);
		
		for (int i = 0 ; i < totalLengthChroms.size() ; i++) {
			locations.add(new ArrayList<Double[]>());
		}
		TreeMap<String,Integer> geneToPos = sol.getGeneToPos();
		ChipSeqList peaksData = sol.getChipSeqPeaks();
		Set<String> setStr = new HashSet<String>();
		TreeMap<String,String> mapUcsc2GeneId = sol.getMapUcsc2GeneId();
		TreeMap<String,String> mapUcsc2Strand = sol.getMapUcsc2Strand();
	
		// Builds one marker per distinct gene across all peaks. setStr records a gene on its first
		// non-intergenic association, so later peaks hitting the same gene add nothing.
		for (ChipSeqPeakData p: peaksData.getChipList()) {
			if  (p.getAssociatedGenesToPeak().isEmpty())
				continue;//skip peaks with no associated genes
			List<Integer> region = p.getRegion();
			List<String> listGene = p.getAssociatedGenesToPeak();
			for (int i = 0; i < region.size() ; i++) {
				// 6 is the INTERGENIC region, which has no gene to place.
				if (region.get(i) != 6) {
					String ucscGeneId = listGene.get(i);
					if (!mapUcsc2GeneId.containsKey(ucscGeneId))
						continue;
					String gene = mapUcsc2GeneId.get(ucscGeneId);
					String strand = mapUcsc2Strand.get(ucscGeneId);
					if (!setStr.contains(gene)) {
						setStr.add(gene);
						double middleGene = geneToPos.get(ucscGeneId);
						int chrNum = p.getChrNum();
						//per chromosome: gene position and strand direction (1 or -1)
						if (strand.equals("+"))
							locations.get(chrNum-1).add(new Double[]{middleGene,1.0});
						else if (strand.equals("-"))
							locations.get(chrNum-1).add(new Double[]{middleGene,-1.0});
					}
				}	
			}
		}
		chromView = new ChromosomeView();
		chromView.setChrsNames(chrsNames);
		chromView.setChromsCentromers(chromsCentromers);
		chromView.setTotalLengthChroms(totalLengthChroms);
		chromView.setCMbyOrgId(sol.getOrgID());
		chromView.setLocations(locations);
		chromView.setBackground(Color.WHITE);
		chromView.setPreferredSize(chromView.getPreferredSize());
		
		chipSeqResultsTable = createChipSeqTable();
		
		chrViewAndTable = new TabbedDisplayPanel();
		chrViewAndTable.getTabCtrl().removeAll();
		chrViewAndTable.addTab(CHROMOSOME_VIEW_TITLE, chromView.createDisplay());
		int orgID = sol.getOrgID();
		// These are the taxonomy IDs for human and mouse; only for them are region lengths and the
		// enrichment tab produced.
		if (orgID == 9606 || orgID == 10090) {
			int[] distributions = sol.getDistributions();
			int[] genomicRegionLength = sol.getGenomicRegionsLength();
			if (genomicRegionLength[UPSTREAM] == 0) {
				regionPvalues[UPSTREAM] = -1.0;
			}
			if (genomicRegionLength[DOWNSTREAM] == 0) {
				regionPvalues[DOWNSTREAM] = -1.0;
			}
			// Clamped because the summed genome length is a long and the array holds ints. The
			// exact long value is still used below for totalGenome and the percentages.
			genomicRegionLength[GENOME] = (int) Math.min(totalGenomeLength, Integer.MAX_VALUE);
			double totalHits = 0.00;
			for (int j = 0 ; j < distributions.length ; j++) { 
				totalHits +=  distributions[j]; 
				totalGenome += (j == GENOME) ? totalGenomeLength : genomicRegionLength[j];
			}
			calculatePvalues(distributions, genomicRegionLength);
			List<Double[]> values = new ArrayList<Double[]>();
			
			Double[] hitDistributions = new Double[distributions.length];
			Double[] genomeDistributions = new Double[genomicRegionLength.length];

			
			for (int i=0; i<distributions.length; i++) { 
				// totalHits is a double, so this is real division. For example, 30 of 200 hits
				// gives 15.0.
				hitDistributions[i] = (distributions[i]/totalHits)*100;	
				genomeDistributions[i] = ((double)(i == GENOME ? totalGenomeLength : genomicRegionLength[i])/totalGenome)*100;
			}
			String title = PIE_CHART_TITLE;
						
			values.add(hitDistributions);
			values.add(genomeDistributions);
			// The two series are hit percentages and genome percentages, each on a 0 to 100 axis,
			// with regionPvalues passed per category.
			barChart regionBarPval = new barChart(title, values, categories,categoryTitle, seriesLabel,regionPvalues, yAxisInterval,yAxisLabel,true);
		
			chrViewAndTable.addTab(REGION_PVALS_TITLE, regionBarPval.createDisplay());
		} 
		chrViewAndTable.addTab(SET_TABLE_TITLE, chipSeqResultsTable);
	
		super.addView(chrViewAndTable,null, CHIP_SEQ_TITLE, CHROMOSOME_TABLE_VIEW_PANEL_POS, false);
		PieView pie = new PieView(sol.getDistributions(), PIE_CHART_TITLE);
		super.addView(pie, null,"Peaks Distribution" , PIE_PANEL_POS, true);
	
	}
	
	/**
	 * Estimates a genome-wide hit rate per base, p, from the first six regions (the last slot
	 * excluded). Each tested region is then compared with a normal approximation to the binomial.
	 * Example: 100 hits over 1,000,000 bases gives p = 1e-4. A region of n = 100,000 then expects
	 * mean 10 and std of about 3.162, so k = 20 gives z of about 3.16, which goes to
	 * TailProbs.probNormal.
	 */
	private void calculatePvalues(int [] distributions,int [] genomicRegionLength) {
		double p = 0.0;
		double regionsLength = 0.0;
		for (int i = 0; i < distributions.length - 1 ; i++) {
			p+=distributions[i];
			regionsLength += genomicRegionLength[i];
		}
		p/=regionsLength;
		for (int i = 0 ; i  < regionPvalues.length ; i++) {
			// Skips regions flagged with -1 and regions of zero length, where std would be zero.
			if (regionPvalues[i] < 0 ||genomicRegionLength[i] == 0)
				continue;
			int k = distributions[i];
			int n = genomicRegionLength[i];
			double mean = n*p;
			double std = Math.sqrt(mean*(1-p));
			double z = (k - mean) / std;
			regionPvalues[i] = TailProbs.probNormal(z);
		}
	}
	
	/**
	 * Builds one row per association between a peak and a gene. Rows of the same peak share its
	 * 1-based peak ID and its chr:start-end position.
	 */
	public SortableTablePanel createChipSeqTable() {
		GeneSet set = sol.getSet(0);
		ArrayList<ChipSeqPeakData> list = sol.getChipSeqPeaks().getChipList();
		
		TreeMap<String, String> mapUcsc2GeneId = sol.getMapUcsc2GeneId();
	    String[] titles;
		String chr;
		String startPos;
		String endPos;
		String symbol;
		String gene;
		// BED and GFF inputs differ only in the header of the last score column.
		if (!sol.isGff())
			titles = this.TITLE_WITH_BED_SCORE;
		else
			titles = this.TITLE_WITH_GFF_SCORE;
		List<String> geneListUcsc;
		List<Integer> disFromTss;
		List<Integer> region;
		int row = 0;//row
		
		int totalHits = sol.getTotalHits();
		TreeMap<String, String> mapUcsc2Strand = sol.getMapUcsc2Strand();
		// Sized from getTotalHits, which must equal the total number of associated genes across
		// all peaks, or rows overflow or stay null.
		Object[][] data = new Object[totalHits][];
		int k=0, col;
		// row advances in step with i, so list.get(row) is the current peak.
		for (int i=0; i < list.size(); i++) { //each chipSeqPeakData
			geneListUcsc = list.get(row).getAssociatedGenesToPeak();
			disFromTss = list.get(row).getDisFromTss();
			region = list.get(row).getRegion();
			for (int j =0; j < geneListUcsc.size(); j++) {
				String ucscGeneId = geneListUcsc.get(j);//ucsc 
				data[k] = new Object [titles.length];
				col = 0;
				data[k][col++] = row+1;
				chr = "chr" + Integer.toString(list.get(row).getChrNum());
				startPos = Integer.toString(list.get(row).getChrStart());
				endPos = Integer.toString(list.get(row).getChrEnd());
				data[k][col++] = chr + ":" + startPos + "-" + endPos;
				// Gene and symbol stay empty when the UCSC transcript ID has no mapping.
				gene = ""; symbol ="";
				if (mapUcsc2GeneId.containsKey(ucscGeneId)) {
					gene = mapUcsc2GeneId.get(ucscGeneId);
					symbol = set.getGeneSymbol(gene);
				}
				data[k][col++] = gene;
				data[k][col++] = symbol;
				data[k][col++] = ucscGeneId;
				data[k][col++] =  mapUcsc2Strand.get(ucscGeneId);
				data[k][col++] = disFromTss.get(j);
				// Java matches case labels regardless of order, so default catches region 5 and
				// any unknown code. Region 6 still reaches INTERGENIC: it reads "Intergenic" only
				// for a peak's first association, otherwise "Other".
				switch(region.get(j)) {
					case UTR_5: data[k][col++] = "5UTR"; break;
					case UTR_3: data[k][col++] = "3UTR"; break;
					case EXON: data[k][col++] = "Exon"; break;
					case INTRON: data[k][col++] = "Intron"; break;
					case UPSTREAM: data[k][col++] = "Upstream of the TSS"; break;
					default: data[k][col++] = "Downstream of the TTS"; break;
					case INTERGENIC: 
						if (j == 0)
							data[k][col++] = "Intergenic";
						else
							data[k][col++] = "Other";
						break; 
				}
				// The score is the last column; with nine titles it lands in column 8.
				data[k++][col++] = list.get(row).getScore();
			}
			row++;
		}
		// The URL ends in "position=", so a value such as chr3:1000-2000 from the position column
		// completes a browser query. That column's index, 1, is passed alongside.
		String url = ucscUrl + refGenome + "&" +"position=";
		SortableTablePanel table = new SortableTablePanel(titles, data, url, 1, true);
		table.setUrlToolTipText("Open UCSC Browser");
		return table;
	}
}
