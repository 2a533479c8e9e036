/*
 * Runs ExpanderSimulator.main on a temporary gene-sets file and checks the text it prints. Each
 * line of the file is a gene ID, a set name and an optional third column, and mode 0 prints each
 * set with its IDs joined by spaces in file order. Mode 1 prints openEnrichedMaps instead, and a
 * missing file or a non-numeric first argument makes main print an error message.
 */
package expander;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Gene sets read from a file reach SPIKE (stand-in), and the failures are reported.
 */
public class ExpanderSimulatorTest {

	/**
	 * Captures all that main prints by swapping System.out for an in-memory stream.
	 */
	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			ExpanderSimulator.main(args);
		}
		finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void handsSetsToSpike() throws Exception {
		File f = File.createTempFile("sets", ".txt");
		f.deleteOnExit();
		Files.writeString(f.toPath(), "7157\tapoptosis\tTP53\n596\tapoptosis\n1017\tcycle\tCDK2\n1019\tcycle\n");
		// The third column appears on only two lines and does not split a set: "apoptosis" still
		// collects 7157 then 596.
		String out = run("0", f.getPath());
		assertTrue(out, out.contains("openProteinSet") && out.contains("apoptosis\t7157 596") && out.contains("cycle\t1017 1019"));
		assertTrue(run("1", f.getPath()).contains("openEnrichedMaps"));
		assertTrue(run("0", f.getPath() + ".none").contains("Failed reading file"));
		assertTrue(run("x", f.getPath()).contains("Illegal value in parameter #1"));
	}
}
