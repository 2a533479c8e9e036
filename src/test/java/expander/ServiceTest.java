/*
 * Runs expander.Service as its own JVM, with a scratch folder as working directory, and compares
 * the probe-to-gene map it writes. The service reads a tab-separated overlaps table and writes
 * affy2FB.txt beside it, under the same relative folder.
 */
package expander;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The overlaps table becomes a probe-to-gene map file, probe keys cut after "at", the last
 * value winning. Run as its own process in a scratch folder, since the paths are relative.
 */
public class ServiceTest {

	@Test
	public void writesProbeToGeneMap() throws Exception {
		File dir = Files.createTempDirectory("service").toFile();
		// The folder path is built inside the scratch folder, so the service, started there with
		// its relative paths, finds it.
		File users = new File(dir, "C:/jdoe/work/users");
		users.mkdirs();
		Files.writeString(new File(users, "fbgn_exons2affy1_overlaps.tsv").toPath(),
				"FBgn1\t1616608_a_at_3\t1622892_s_at\nFBgn2\t1622892_s_at_1\t1639790_at\n\nFBgn3\t1\n");
		// Reusing the test's class path lets the child JVM load expander.Service. inheritIO puts
		// its output in the test log.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "expander.Service")
				.directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());
		// "1616608_a_at_3" is cut after "at" to give 1616608_a_at. 1622892_s_at appears under
		// FBgn1 and then FBgn2, and the later FBgn2 wins.
		assertEquals("1616608_a_at\tFBgn1\n1622892_s_at\tFBgn2\n1639790_at\tFBgn2\n",
				Files.readString(new File(users, "affy2FB.txt").toPath()));
	}
}
