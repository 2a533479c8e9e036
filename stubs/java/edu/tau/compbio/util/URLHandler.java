// Stand-in for the maker's library class edu.tau.compbio.util.URLHandler: the members this program calls.
package edu.tau.compbio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads files over HTTP.
 */
public class URLHandler {

	/**
	 * Saves the resource at inUrl as inDestPath (creating its folder), reporting progress in
	 * steps of 10% of inExpectedSize (when positive) to inOutput (when given). A cancel, an HTTP
	 * error or an I/O failure returns false and leaves no partial file.
	 */
	public static boolean downloadFile(String inUrl, String inDestPath, int inExpectedSize, Flag inCancelled, AlgoOutputHandler inOutput) {
		File dest = new File(inDestPath);
		try {
			URLConnection con = new URL(inUrl).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(60000);
			if (con instanceof HttpURLConnection && ((HttpURLConnection)con).getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			if (dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			long done = 0;
			int reported = 0;
			try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
				byte[] buf = new byte[65536];
				int n;
				while ((n = in.read(buf)) > 0) {
					if (inCancelled != null && inCancelled.getValue())
						throw new InterruptedException("cancelled");
					out.write(buf, 0, n);
					done += n;
					int percent = inExpectedSize > 0 ? (int)(done * 100 / inExpectedSize) : 0;
					if (inOutput != null && percent / 10 > reported) {
						reported = percent / 10;
						inOutput.fireOutStreamText("Downloaded " + Math.min(percent, 100) + "%");
					}
				}
			}
			return true;
		}
		catch (Exception e) {
			dest.delete();
			return false;
		}
	}
}
