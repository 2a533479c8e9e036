/*
 * Turns ChIP-seq peaks into sequence windows and writes them out through a two-bit-to-FASTA
 * converter. For each kept peak, doYourThing builds one target window around the peak centre and
 * two background windows on either side of it. It groups these windows by chromosome in TreeMaps
 * keyed by start position. Each non-empty chromosome map is then passed, with three writers, to
 * the converter. The constructor supplies every length, filter and output path, so nothing further
 * is needed before doYourThing runs.
 */
package expander.operations;

import edu.tau.compbio.chipseq.chipSeqUtils;
import edu.tau.compbio.chipseq.convertTwoBitToFa;
import edu.tau.compbio.ds.ChipSeqPeakData;

import expander.ds.ChipSeqData;
import expander.ds.MainData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class FetchChipSequencesOp extends ExpanderOp {
	
	private String errMsg = "Failed to fetch sequences";
	
	private int seqLength;
	private int bpJump;
	private boolean useMask;
	private String desFolder;
	private boolean useMinScore;
	private double minScore;
	private int topNumOfPeaks;
	
	private String seqFile;
	private String targetFile;
	private String bgFile;
	
	private double maxQval;
	private boolean useMaxQval;
	
	public FetchChipSequencesOp(MainData inStore,String seqFile,String targetFile,String bgFile,
			int seqLength, int bpJump,double minScore,int topNumOfPeaks,boolean useMask,boolean useMinScore,double maxQval,boolean useMaxQval,boolean inUseSeperateThread) {
		super(inStore, inUseSeperateThread);
		this.bpJump=bpJump;
		this.seqLength= seqLength;
		this.useMask=useMask;
		this.seqFile = seqFile;
		this.targetFile = targetFile;
		this.bgFile = bgFile;
		this.topNumOfPeaks = topNumOfPeaks;
		this.minScore = minScore;
		this.useMinScore = useMinScore;
		this.maxQval=maxQval;
		this.useMaxQval=useMaxQval;
	}
	
	/**
	 * The boolean result of delete is ignored.
	 */
	public void deleteIfExists(File file){
		if (file.exists())
			file.delete();
	}

	public boolean doYourThing() {
		ChipSeqData chipSeq= (ChipSeqData)store.getSolution("no study assoc", 46);
		int i;
		
		try{
			
			int numOfChrs=chipSeqUtils.numOfchromosmByTaxon(store.getOrgInfo().getOrgID());
			chipSeq.getOrgName();
			
			String refGenome=chipSeq.getRefGenome();
			String bitFolder="";
			// The mask flag only chooses between the 2bit and 2bitMask subfolders under the
			// reference genome path.
			if (!useMask)
				bitFolder=refGenome+"/2bit/";
			else
				bitFolder=refGenome+"/2bitMask/";
			
			setMemTrace(memTrace);
		
			List<TreeMap<Integer,List<Object[]>>> seqListMap= new ArrayList<TreeMap<Integer,List<Object[]>>>();
			
			// List index is chromosome number minus one, matching the lookup on peak.getChrNum()-1
			// below.
			for (i=0;i<numOfChrs;i++)
				seqListMap.add(i, new TreeMap<Integer,List<Object[]>>());
			
			int peakNum=1;
			
			// Peaks are only sorted when scores are present: non-GFF peaks in descending score
			// order, GFF peaks in ascending order, so the top-N cut below keeps the first peaks in
			// that order.
			if (chipSeq.isAddScore()){
				if (!chipSeq.isGff())
					Collections.sort(chipSeq.getChipSeqPeaks().getChipList(), new Comparator<ChipSeqPeakData>() {
			            public int compare(ChipSeqPeakData arg0, ChipSeqPeakData arg1) {
			                if (arg0.getScore()==arg1.getScore())
			                	return 0;
			                else if (arg0.getScore() < arg1.getScore())
			                	return 1;
			                else
			                	return -1;
			            }
					});
				else
					Collections.sort(chipSeq.getChipSeqPeaks().getChipList(), new Comparator<ChipSeqPeakData>() {
			            public int compare(ChipSeqPeakData arg0, ChipSeqPeakData arg1) {
			                if (arg0.getScore()==arg1.getScore())
			                	return 0;
			                else if (arg0.getScore() > arg1.getScore())
			                	return 1;
			                else
			                	return -1;
			            }
					});
					
			}
			
			Iterator<ChipSeqPeakData> itrPeak = chipSeq.getChipSeqPeaks().getChipList().iterator();
			while (itrPeak.hasNext()){
				ChipSeqPeakData peak=itrPeak.next();
				// The filters are exclusive: a minimum score wins over the q-value limit, which is
				// compared against getScore(). The topNumOfPeaks cut-off applies only when neither
				// is enabled, and it stops the loop instead of skipping.
				if (useMinScore){
					if (peak.getScore()<minScore)
						continue;
				}
				else if (useMaxQval){
					if (peak.getScore()>maxQval)
						continue;
				}
				else if (peakNum>topNumOfPeaks)
					break;
				
				TreeMap<Integer,List<Object[]>> tree=seqListMap.get(peak.getChrNum()-1);
				int startPos,stopPos,middle;
				int firstBGstartPos,secondBGstartPos;
				startPos=peak.getChrStart();
				stopPos=peak.getChrEnd();
				// Example: peak 1000–1200, seqLength 200, bpJump 300 gives middle 1100 and target
				// 1000–1200. The first background spans 600–800 and the second 1400–1600. With an
				// odd seqLength the target loses one base to integer division, but the backgrounds
				// keep the full length.
				middle=(startPos+stopPos)/2;
				startPos=middle-seqLength/2;
				stopPos=middle+seqLength/2;
				firstBGstartPos=middle-this.bpJump-seqLength;
				secondBGstartPos=middle+this.bpJump;
				if (!tree.containsKey(startPos))
					tree.put(startPos, new ArrayList<Object[]>());
				if (!tree.containsKey(firstBGstartPos))
					tree.put(firstBGstartPos, new ArrayList<Object[]>());
				if (!tree.containsKey(secondBGstartPos))
					tree.put(secondBGstartPos, new ArrayList<Object[]>());
				
				// Each entry is {end, label}, where prefix 0 marks the target and 1 or 2 a
				// background. peakNum advances only on the last add, so all three windows share
				// one number, and filtered-out peaks consume none.
				tree.get(startPos).add(new Object[]{stopPos,"0_"+Integer.toString(peakNum)});
				tree.get(firstBGstartPos).add(new Object[]{firstBGstartPos+seqLength,"1_"+Integer.toString(peakNum)});
				tree.get(secondBGstartPos).add(new Object[]{secondBGstartPos+seqLength,"2_"+Integer.toString(peakNum++)});
			}
			
			
			for (i=0;i<seqListMap.size();i++){
				TreeMap<Integer,List<Object[]>> tree=seqListMap.get(i);
				if (tree.isEmpty()) continue;
				
								
				// The TreeMap already orders starts, so this sort only orders windows that share a
				// start by their end.
				for (int key:tree.keySet())
				{
					Collections.sort(tree.get(key), new Comparator<Object[]>(){
						public int compare(Object[] o1,Object[] o2){
							return ((Integer)o1[0]).compareTo((Integer)o2[0]);
						}
					});
				}
			}
			
			
			// All three files are overwritten, not appended to.
			BufferedWriter dout = new BufferedWriter(new FileWriter(seqFile,false));
			BufferedWriter tout = new BufferedWriter(new FileWriter(targetFile,false));
			BufferedWriter bout = new BufferedWriter(new FileWriter(bgFile,false));
				
			convertTwoBitToFa bitToFa = new convertTwoBitToFa();
			List<String> chrNames=chipSeq.getChrNames();
			for (i=0;i<seqListMap.size();i++){
				TreeMap<Integer,List<Object[]>> tree=seqListMap.get(i);
				if (tree.isEmpty()) continue;
				
				// The chromosome name at the same index as the map, prefixed with "chr", selects
				// the .2bit file read for it.
				String chr="chr"+chrNames.get(i);
				bitToFa.convert(bitFolder+chr+".2bit", tree, dout, tout, bout);
			}				
			
				
			dout.close();
			bout.close();
			tout.close();
			
			return true;
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return false;
	}

	public String getName() {
		
		return "Fetch Chip-Seq sequences";
	}


}
