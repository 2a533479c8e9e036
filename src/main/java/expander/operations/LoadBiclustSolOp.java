/*
 * Imports a biclustering solution from a text file and passes it to the inherited
 * generateSolution. extractInput only checks that the named file exists. doYourThing reads the
 * file in two sections. After a skipped first line, each line up to "[Bicd]" gives a bicluster
 * label and score. Each later line gives a label, an element type and an element ID, which is
 * mapped to a probe or condition index of the study. Elements the study lacks are dropped and set
 * missingProbes or missingConds, which lead to a warning before the solution is built.
 */
package expander.operations;

import expander.ds.MainData;
import expander.util.SerialNumberGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LoadBiclustSolOp extends BiclusteringOp{
	
	/**
	 * A name for input field containing the file's filename
	 */
	public static final String FILE_NAME_INPUT = "File name";
	
	/**
	 * The file containing the solution's information
	 */
	private String fileName = null;
	
	/**
	 * A flag raised if any of the probes appearing in the loaded solution does not appear in the loaded data.
	 */
	private boolean missingProbes = false;

	/**
	 * A flag raised if any of the conditions appearing in the loaded solution does not appear in the loaded data.
	 */
	private boolean missingConds = false;

	/**
	 * A constructor building this operation with a populated {@link MainData} object
	 * containing all of EXPANDER data.
	 * @param inData the data
	 */
	public LoadBiclustSolOp(MainData inData)
	{
		super(inData);
	}

	@Override
	protected String getSolName() {
		
		// The generator key joins the study's unique ID with the fixed text, so imports are
		// numbered per study; with study index 3 and next number 2 the name is "Imported Biclust
		// 3.2".
		SerialNumberGenerator sng = this.store.getSerialNumberGenerator(study.getUniqueID()+"Imported Biclust");
		
		return "Imported Biclust"+" "+this.study.getInd()+"."+sng.getNextNumber();
	}
	
	@Override
	protected void defineInputConstraints()
	{
		super.defineInputConstraints();
		input.setStringParam(FILE_NAME_INPUT, 1, 1000, true);
	}
	
	@Override
	protected boolean extractInput()
	{
		if (! super.extractInput())
			return false;
		fileName = input.getStrVal(FILE_NAME_INPUT);
		File file = new File(fileName);
		// Only existence is checked here; a file that exists but cannot be read fails later in
		// doYourThing's catch block.
		if (! file.exists())
		{
			errMsg = fileName + " - file was not found in the specified path.";
			return false;
		}
		return true;
	}
	
	@Override
	public boolean doYourThing()
	{
		//Read data from file:
		Hashtable<String, Integer> label2Ind = new Hashtable<String, Integer>();
		Hashtable<Integer, String> ind2Label = new Hashtable<Integer, String>();
		String nextLine;
		float[] scores;
		String [] labels;
		ArrayList[] bicsProbes;
		ArrayList[] bicsConds;
		try
		{
			FileReader fis = new FileReader(fileName);
			BufferedReader bfr = new BufferedReader(fis);
			// The first line is read and discarded as a header before the score section starts.
			nextLine = bfr.readLine();
			ArrayList scoresArr = new ArrayList();
			ArrayList<String> labelsArr = new ArrayList<String>();
			int ind = 0;
			while ((nextLine = bfr.readLine())!=null)
			{
				// If no "[Bicd]" line exists, every remaining line is read as a score line and the
				// element loop below reads nothing.
				if (nextLine.startsWith("[Bicd]"))
					break;
				// A line with fewer than two tokens, or with a non-numeric score, throws here and
				// is reported as a read error.
				StringTokenizer strToken =  new StringTokenizer(nextLine);
				String label = strToken.nextToken();
				labelsArr.add(label);
				// A bicluster's index is its position in the score section, e.g. the third label
				// gets 2. With a duplicate label the later index wins, so elements go to the last
				// bicluster of that name.
				label2Ind.put(label, ind);
				ind++;
				scoresArr.add(new Float(strToken.nextToken()));
			}
			int numOfBics = scoresArr.size();
			scores = new float[numOfBics];
			labels = new String[numOfBics];
			for (int i = 0; i < numOfBics; i++)
			{
				scores[i] = (Float) scoresArr.get(i);
				labels[i] = labelsArr.get(i);
			}
			// Entries stay null for biclusters that receive no probes or no conditions, and are
			// passed to generateSolution as null.
			bicsProbes = new ArrayList[numOfBics];
			bicsConds = new ArrayList[numOfBics];
			while ((nextLine = bfr.readLine())!=null)
			{
				StringTokenizer strToken =  new StringTokenizer(nextLine);
				// nextToken("\t") switches the delimiters to tab for this and the following
				// tokens, so IDs may contain spaces. A label absent from the score section makes
				// get return null, and unboxing it throws.
				int bicInd = label2Ind.get(strToken.nextToken("\t"));
				int elemType = Integer.parseInt(strToken.nextToken());
				String elemId = strToken.nextToken();
				ArrayList[] relevantArr;
				int elemInd;
				// Type 1 means probe, and any other integer is treated as a condition.
				if (elemType == 1)	//probe element
				{
					relevantArr = bicsProbes;
					elemInd = study.getProbeIndex(elemId);
					if (elemInd < 0)
					{
						missingProbes = true;
						continue;
					}
				}
				else
				{
					relevantArr = bicsConds;
					elemInd = study.getConditionIndex(elemId);
					if (elemInd < 0)
					{
						missingConds = true;
						continue;
					}
				}
				if (relevantArr[bicInd] == null)
					relevantArr[bicInd] = new ArrayList();
				// Indices are not deduplicated, so a repeated line adds the same element twice.
				relevantArr[bicInd].add(new Integer(elemInd));
			}
			bfr.close();
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errMsg = "Error reading file:  " + fileName;
			return false;
		}
		
		ArrayList algoInput = new ArrayList();
		algoInput.add("File name:\t" + fileName);
		if (input.containsField("Comments"))
			algoInput.add("Comments:\t" + input.getStrVal("Comments"));
		
		if (msgMoover != null)
			if (missingConds || missingProbes)
			{
				String elemType = "conditions";
				// When both flags are set, the message names probes.
				if (missingProbes)
					elemType = "probes";
				String msg = "Some of the " + elemType + " in the loaded solution were not found in the data.";
				msgMoover.deliverMsg(msg, 2);
			}
		// labels, scores, bicsProbes and bicsConds share the bicluster index assigned while the
		// score section was read.
		if (! generateSolution("Imported Biclust", algoInput, labels, scores, bicsProbes, bicsConds))
			return false;
		return true;
	}

	@Override
	public String getName() {
		
		return "Imported Biclust";
	}

}
