/*
 * Records how a study was loaded (data file, conversion file, org name, data type, data scale and
 * parsing config) and round-trips that record through one string. toString writes the fields as
 * name=value pairs joined by ";_", then the marker "_PARS_CONF_" and the ParsingConfig's own text.
 * parseLoadInfo splits the string at the same marker and separator and reads the fields back in
 * the same order.
 */
package expander.ds;

import edu.tau.compbio.expression.util.ParsingConfig;
import edu.tau.compbio.util.StringOps;

public class StudyLoadInfo {
    private ParsingConfig parsConf;
    private String geFilePath;
    private String convFilePath = null;
    private String orgName;
    private int dataType;
    private int dataScale;

    public StudyLoadInfo(String inFilePath, String inConvFilePath, String inOrgName, int inDataType, int inDataScale, ParsingConfig inParsConf) {
        parsConf = inParsConf;
        geFilePath = inFilePath;
        convFilePath = inConvFilePath;
        orgName = inOrgName;
        dataType = inDataType;
        dataScale = inDataScale;
    }

    public String toString() {
        // A null conversion path is written as the text "null", which parseLoadInfo turns back
        // into null. A null parsConf makes this line throw NullPointerException.
        String res = "studyFile=" + geFilePath + ";_convFile=" + convFilePath + ";_org=" + orgName + ";_dataType=" + dataType + ";_dataScale=" + dataScale + "_PARS_CONF_" + parsConf.toString();
        return res;
    }

    public static StudyLoadInfo parseLoadInfo(String inStr) {
        try {
            // Null input yields null before any parsing starts.
            if (inStr == null) {
                return null;
            }
            String[] splitStr;
            // Everything before the marker is the field list and everything after it is handed to
            // ParsingConfig.parseParsConf.
            splitStr = StringOps.split(inStr, "_PARS_CONF_");
            String left = splitStr[0];
            String right = splitStr[1];
            ParsingConfig parsConf = ParsingConfig.parseParsConf(right);

            splitStr = StringOps.split(left, ";_");

            // Each value is the text after the first '=' in its piece, so only position identifies
            // a field, and the pieces must arrive in the order toString writes them.
            String geFilePath = splitStr[0].substring(splitStr[0].indexOf("=") + 1);
            String convFilePath = splitStr[1].substring(splitStr[1].indexOf("=") + 1);
            // Converts the literal text written for a null conversion path back into null.
            if (convFilePath.equals("null")) {
                convFilePath = null;
            }
            String orgName = splitStr[2].substring(splitStr[2].indexOf("=") + 1);
            int dataType = Integer.parseInt(splitStr[3].substring(splitStr[3].indexOf("=") + 1));
            int dataScale = Integer.parseInt(splitStr[4].substring(splitStr[4].indexOf("=") + 1));
            return new StudyLoadInfo(geFilePath, convFilePath, orgName, dataType, dataScale, parsConf);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getConvFilePath() {
        return convFilePath;
    }

    public String getGeFilePath() {
        return geFilePath;
    }

    public String getOrgName() {
        return orgName;
    }

    public ParsingConfig getParsConf() {
        return parsConf;
    }

    public int getDataScale() {
        return dataScale;
    }

    public int getDataType() {
        return dataType;
    }
}
