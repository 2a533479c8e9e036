// Stand-in for the maker's library class edu.tau.compbio.util.OutputUtilities: the members this program calls.
package edu.tau.compbio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: paths, copying, compression.
 */
public class OutputUtilities {

	/** Compression of a file. */
	public enum CompressionType {
		UNCOMPRESSED, ZIP, GZIP
	}

	/** Creates the folder and its parents; true when it exists afterwards. */
	public static boolean generatePath(File inDir) {
		return inDir.isDirectory() || inDir.mkdirs();
	}

	public static boolean copyFile(File inSource, File inDest) {
		try {
			Files.copy(inSource.toPath(), inDest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Unpacks the zip file into the folder (entries' folders included); an entry that would land
	 * outside it is refused. False on a failure or when cancelled midway.
	 */
	public static boolean unzip(File inZipFile, File inDestDir, Flag inCancelled) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(inZipFile))) {
			String root = inDestDir.getCanonicalPath() + File.separator;
			ZipEntry e;
			while ((e = in.getNextEntry()) != null) {
				if (inCancelled != null && inCancelled.getValue())
					return false;
				File f = new File(inDestDir, e.getName());
				if (!f.getCanonicalPath().startsWith(root))
					return false;
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Unpacks the GZIP file into inOutFile (overwritten). False on a failure or when cancelled
	 * midway, leaving no partial file.
	 */
	public static boolean decompressGzipFile(String inGzFile, String inOutFile, Flag inCancelled) {
		try (InputStream in = new GZIPInputStream(new FileInputStream(inGzFile), 1 << 16);
				OutputStream out = new FileOutputStream(inOutFile)) {
			byte[] buf = new byte[1 << 16];
			for (int n; (n = in.read(buf)) > 0;) {
				if (inCancelled != null && inCancelled.getValue())
					throw new IOException("cancelled");
				out.write(buf, 0, n);
			}
			return true;
		}
		catch (IOException e) {
			new File(inOutFile).delete();
			return false;
		}
	}

	/** Deletes the folder with all it holds; true when it is gone afterwards. */
	public static boolean deleteDir(File inDir) {
		File[] content = inDir.listFiles();
		if (content != null)
			for (File f : content)
				deleteDir(f);
		return inDir.delete() || !inDir.exists();
	}

	/**
	 * Opens a text file for reading (UTF-8): a GZIP file is unpacked on the fly, and a ZIP file is
	 * read from its first entry. Used by the library's readers.
	 */
	public static BufferedReader openReader(String inFileName, CompressionType inCompression) throws IOException {
		InputStream in = new FileInputStream(inFileName);
		try {
			if (inCompression == CompressionType.GZIP)
				in = new GZIPInputStream(in);
			else if (inCompression == CompressionType.ZIP) {
				ZipInputStream zin = new ZipInputStream(in);
				in = zin;
				if (zin.getNextEntry() == null)
					throw new IOException("Empty zip file: " + inFileName);
			}
		}
		catch (IOException e) {
			in.close();
			throw e;
		}
		return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}
}
