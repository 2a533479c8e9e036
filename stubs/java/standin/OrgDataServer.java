// Stand-in for the maker's organism-data server (an outside server): serves the organism data the program downloads.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small HTTP server on the loopback address serving, from a data folder:
 * <ul>
 * <li>{@code .../dataSizes.txt}: one line {@code <org>.zip<TAB><bytes>} per organism sub-folder;</li>
 * <li>{@code .../<org>.zip}: the sub-folder {@code <org>/} zipped on the fly (the zip holds the
 * folder {@code <org>/} itself);</li>
 * <li>any other path: the file at that path under the data folder, or, when there is none, at
 * the path less its leading folders (so {@code /ver6/organisms/x/y} also finds {@code x/y}).</li>
 * </ul>
 * Usage: {@code java -cp target/classes standin.OrgDataServer [port] [dataDir]} (defaults 18080
 * and stubs/orgdata).
 */
public class OrgDataServer {

	public static final int DEF_PORT = 18080;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEF_PORT;
		File dir = new File(args.length > 1 ? args[1] : "stubs/orgdata");
		HttpServer server = start(port, dir);
		System.out.println("Serving organism data from " + dir.getAbsolutePath() + " at http://localhost:"
				+ server.getAddress().getPort() + "/");
	}

	/** Starts serving inDataDir on the loopback address (port 0: any free port). */
	public static HttpServer start(int inPort, File inDataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), inPort), 0);
		server.createContext("/", ex -> answer(ex, inDataDir));
		server.start();
		return server;
	}

	private static void answer(HttpExchange inEx, File inDataDir) throws IOException {
		byte[] body = null;
		try {
			body = content(inEx.getRequestURI().getPath(), inDataDir);
		}
		catch (IOException e) {
			System.err.println("Failed serving " + inEx.getRequestURI() + ": " + e);
		}
		inEx.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = inEx.getResponseBody()) {
			if (body != null)
				out.write(body);
		}
	}

	/** The bytes served for the path, null if none. */
	private static byte[] content(String inPath, File inDataDir) throws IOException {
		String[] segs = Arrays.stream(inPath.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
		if (segs.length == 0 || Arrays.asList(segs).contains(".."))
			return null;
		String last = segs[segs.length - 1];
		for (int from = 0; from < segs.length; from++) {
			File f = new File(inDataDir, String.join(File.separator, Arrays.copyOfRange(segs, from, segs.length)));
			if (f.isFile())
				return Files.readAllBytes(f.toPath());
		}
		if (last.equals("dataSizes.txt")) {
			StringBuilder res = new StringBuilder();
			File[] orgs = inDataDir.listFiles(File::isDirectory);
			Arrays.sort(orgs);
			for (File org : orgs)
				res.append(org.getName()).append(".zip\t").append(zip(org).length).append('\n');
			return res.toString().getBytes("UTF-8");
		}
		File org = new File(inDataDir, last.replaceFirst("\\.zip$", ""));
		return last.endsWith(".zip") && org.isDirectory() ? zip(org) : null;
	}

	/** The folder zipped, entries in name order under the folder's own name. */
	private static byte[] zip(File inDir) throws IOException {
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(res)) {
			add(out, inDir, inDir.getName() + "/");
		}
		return res.toByteArray();
	}

	private static void add(ZipOutputStream inOut, File inDir, String inName) throws IOException {
		ZipEntry dirEntry = new ZipEntry(inName);
		dirEntry.setTime(inDir.lastModified());
		inOut.putNextEntry(dirEntry);
		inOut.closeEntry();
		File[] content = inDir.listFiles();
		Arrays.sort(content);
		for (File f : content) {
			if (f.isDirectory()) {
				add(inOut, f, inName + f.getName() + "/");
				continue;
			}
			ZipEntry e = new ZipEntry(inName + f.getName());
			e.setTime(f.lastModified());
			inOut.putNextEntry(e);
			inOut.write(Files.readAllBytes(f.toPath()));
			inOut.closeEntry();
		}
	}
}
