// Stand-in for the Cytoscape REST client class cytoRestExamples.CyRestServices: the members this program calls, as real HTTP calls to CyREST.
package cytoRestExamples;

import cytoRestExamples.ds.Network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of Cytoscape's REST interface (CyREST v1). Its base URL is the system property
 * <code>expander.cyRestUrl</code> (default <code>http://localhost:1234/v1</code>). A refused connection
 * gives an IOException whose message says "Connection refused".
 */
public class CyRestServices {

	private static final String STYLE = "Expression";
	private final String baseUrl;

	/** Checks that CyREST answers. */
	public CyRestServices() throws IOException {
		baseUrl = System.getProperty("expander.cyRestUrl", "http://localhost:1234/v1");
		call("GET", "", null);
	}

	/** Creates the program's visual style (grey nodes labelled by name) unless Cytoscape has it. */
	public void createExpanderVisualStyleInCytoscape() throws IOException {
		if (call("GET", "/styles", null).contains(Network.quote(STYLE)))
			return;
		call("POST", "/styles", "{\"title\":" + Network.quote(STYLE) + ",\"defaults\":["
				+ "{\"visualProperty\":\"NODE_FILL_COLOR\",\"value\":\"#C0C0C0\"},"
				+ "{\"visualProperty\":\"NODE_SHAPE\",\"value\":\"ELLIPSE\"},"
				+ "{\"visualProperty\":\"EDGE_STROKE_UNSELECTED_PAINT\",\"value\":\"#808080\"}],"
				+ "\"mappings\":[{\"mappingType\":\"passthrough\",\"mappingColumn\":\"name\","
				+ "\"mappingColumnType\":\"String\",\"visualProperty\":\"NODE_LABEL\"}]}");
	}

	/** Sends the network, lays it out and applies the program's style; returns its SUID. */
	public int viewInetractionMapInCy(Network inNetwork) throws IOException {
		String res = call("POST", "/networks", inNetwork.toJson());
		Matcher m = Pattern.compile("\"networkSUID\"\\s*:\\s*(\\d+)").matcher(res);
		if (!m.find())
			throw new IOException("CyREST gave no network SUID: " + res);
		int suid = Integer.parseInt(m.group(1));
		call("GET", "/apply/layouts/force-directed/" + suid, null);
		call("GET", "/apply/styles/" + STYLE + "/" + suid, null);
		return suid;
	}

	/**
	 * Colours the nodes by a discrete mapping of a node column: writes each node's label into the
	 * column, maps the labels to fill colours in the program's style and applies it. Null maps
	 * colour nothing; the border and legend arguments are not used.
	 * @param inGene2Label node (gene ID) to label
	 * @param inLabel2Color label to "#rrggbb"
	 */
	public void colorNodes(int inNetworkSUID, String inColumnName, HashMap<String, String> inGene2Label, HashMap<String, String> inLabel2Color, HashMap<String, String> inGene2BorderLabel, HashMap<String, String> inBorderLabel2Color, String inLegendTitle) throws IOException {
		if (inGene2Label == null || inLabel2Color == null)
			return;
		String col = Network.quote(inColumnName);
		StringBuilder rows = new StringBuilder();
		for (Map.Entry<String, String> e : inGene2Label.entrySet())
			rows.append(rows.length() > 0 ? "," : "").append("{\"name\":").append(Network.quote(e.getKey()))
					.append(',').append(col).append(':').append(Network.quote(e.getValue())).append('}');
		call("PUT", "/networks/" + inNetworkSUID + "/tables/defaultnode",
				"{\"key\":\"name\",\"dataKey\":\"name\",\"data\":[" + rows + "]}");
		StringBuilder map = new StringBuilder();
		for (Map.Entry<String, String> e : inLabel2Color.entrySet())
			map.append(map.length() > 0 ? "," : "").append("{\"key\":").append(Network.quote(e.getKey()))
					.append(",\"value\":").append(Network.quote(e.getValue())).append('}');
		call("POST", "/styles/" + STYLE + "/mappings", "[{\"mappingType\":\"discrete\",\"mappingColumn\":" + col
				+ ",\"mappingColumnType\":\"String\",\"visualProperty\":\"NODE_FILL_COLOR\",\"map\":[" + map + "]}]");
		call("GET", "/apply/styles/" + STYLE + "/" + inNetworkSUID, null);
	}

	/** One CyREST call; returns the response body, throws on a failed connection or an HTTP error. */
	private String call(String inMethod, String inPath, String inBody) throws IOException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + inPath).openConnection();
			con.setRequestMethod(inMethod);
			if (inBody != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = con.getOutputStream()) {
					out.write(inBody.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = con.getResponseCode();
			InputStream in = code < 300 ? con.getInputStream() : con.getErrorStream();
			String res = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (code >= 300)
				throw new IOException("CyREST " + inMethod + " " + inPath + ": HTTP " + code + " " + res);
			return res;
		}
		catch (ConnectException e) {
			throw new IOException("Connection refused by CyREST at " + baseUrl, e);
		}
	}
}
