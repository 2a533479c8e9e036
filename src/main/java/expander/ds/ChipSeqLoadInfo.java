/*
 * Records what is needed to reload a ChIP-seq file and round-trips it through one string. toString
 * writes key=value pieces joined by ";_" followed by "_PARS_CONF_" and the parsing config.
 * parseLoadInfo splits on those same markers, keeping the text after the first "=" in each piece.
 * For example, "chipSeqFile=f;_refGenome=g;_org=o;_dataType=2_PARS_CONF_..." gives path f, genome
 * g, organism o and type 2. Any parse error, such as a missing piece or a non-numeric type, prints
 * the exception and returns null.
 */
package expander.ds;

import edu.tau.compbio.chipseq.ChipSeqParsingConfig;
import edu.tau.compbio.util.StringOps;

public class ChipSeqLoadInfo {
	private ChipSeqParsingConfig parsConf;

	private String chipSeqFilePath;

	private String orgName;

	private int dataType;

	private String refGenome;

	public ChipSeqLoadInfo(String inFilePath, String refGenome, String inOrgName, int inDataType,
			ChipSeqParsingConfig inParsConf) {
		parsConf = inParsConf;
		chipSeqFilePath = inFilePath;
		
		this.refGenome = refGenome;
		
		orgName = inOrgName;

		dataType = inDataType;
	}

	public String toString() {
		String res = "chipSeqFile=" + chipSeqFilePath + ";_refGenome=" + refGenome + ";_org="
				+ orgName + ";_dataType=" + dataType + "_PARS_CONF_"
				+ parsConf.toString();
		return res;
	}

	/**
	 * Pieces are read by position, so their order must match toString.
	 */
	public static ChipSeqLoadInfo parseLoadInfo(String inStr) {
		try {
			if (inStr == null)
				return null;

			String[] splitStr = StringOps.split(inStr, "_PARS_CONF_");
			String left = splitStr[0];
			String right = splitStr[1];

			ChipSeqParsingConfig parsConf = ChipSeqParsingConfig
					.parseParsConf(right);

			splitStr = StringOps.split(left, ";_");

			String chipSeqFilePath = splitStr[0];
			chipSeqFilePath = chipSeqFilePath.substring(chipSeqFilePath
					.indexOf("=") + 1);

			String refGenome = splitStr[1];
			refGenome = refGenome.substring(refGenome.indexOf("=") + 1);
			
			String orgName = splitStr[2];
			orgName = orgName.substring(orgName.indexOf("=") + 1);

			int dataType = Integer.parseInt(splitStr[3]
					.substring(splitStr[3].indexOf("=") + 1));

			return new ChipSeqLoadInfo(chipSeqFilePath, refGenome, orgName, dataType, parsConf);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getChipSeqFilePath() {
		return chipSeqFilePath;
	}

	public String getOrgName() {
		return orgName;
	}

	public ChipSeqParsingConfig getParsConf() {
		return parsConf;
	}

	public String getRefGenome() {
		return refGenome;
	}

	public int getDataType() {
		return dataType;
	}
}
