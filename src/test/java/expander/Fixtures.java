/*
 * Shared test setup: a MessageConfirmator with one fixed answer, a TemporaryFolder that writes
 * files of lines, and helpers that run code while OrgDataServer serves stubs/orgdata. serve
 * publishes the server's URL in the expander.orgDataUrl property for the length of the job and
 * clears it afterwards. Only organism downloads that Engine makes inside that window reach the
 * local server. Both withOrgDataServer and humanOrgData note whether organisms/human existed
 * beforehand and delete it afterwards only when it did not.
 */
package expander;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import edu.tau.compbio.util.MessageConfirmator;
import edu.tau.compbio.util.OutputUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import standin.OrgDataServer;

/**
 * What several test classes set up alike: an engine's answers to its questions, files of lines in
 * a temporary folder, and the human organism data from the organism-data stand-in server.
 */
public final class Fixtures {

	/**
	 * A relative path, resolved against the working directory like the ./organisms.txt the tests
	 * pass to Engine.
	 */
	private static final File HUMAN = new File("organisms/human");

	/** A job run while the organism-data server runs. */
	public interface Job {
		void run(HttpServer inServer) throws Exception;
	}

	/** Answers every question so; the messages are passed over. */
	public static MessageConfirmator answering(boolean inYes) {
		return new MessageConfirmator() {
			public boolean confirm(String inMsg) {
				return inYes;
			}

			public void deliverMsg(String inMsg, int inType) {
			}
		};
	}

	/** A temporary folder (a rule) that holds files of lines. */
	public static class Folder extends TemporaryFolder {
		/** The file of the lines in the folder. */
		public File write(String inName, String... inLines) throws IOException {
			File res = new File(getRoot(), inName);
			// Each string becomes one line, and Files.write truncates an existing file of the same
			// name, so a second write replaces the first.
			Files.write(res.toPath(), Arrays.asList(inLines));
			return res;
		}
	}

	/** Runs the job while the server serves stubs/orgdata where the program downloads organism data from. */
	private static void serve(Job inJob) throws Exception {
		HttpServer server = OrgDataServer.start(0, new File("stubs/orgdata"));
		// The URL takes its port from the running server instead of assuming one.
		System.setProperty("expander.orgDataUrl", "http://localhost:" + server.getAddress().getPort() + "/ver6/organisms/");
		try {
			inJob.run(server);
		}
		finally {
			// Stopping the server and clearing the property in finally keeps a failing job from
			// leaving the server up or later engines pointed at a stopped URL.
			server.stop(0);
			System.clearProperty("expander.orgDataUrl");
		}
	}

	/** Runs the job while the server serves; then removes organisms/human unless it was there before. */
	public static void withOrgDataServer(Job inJob) throws Exception {
		// Sampled before the job runs, so a download that was already there is kept.
		boolean existed = HUMAN.exists();
		try {
			serve(inJob);
		}
		finally {
			if (!existed)
				OutputUtilities.deleteDir(HUMAN);
		}
	}

	/** A class rule: organisms/human downloaded through Engine before the class's tests, removed after them unless it was there before. */
	public static ExternalResource humanOrgData() {
		return new ExternalResource() {
			private boolean existed;

			@Override
			protected void before() throws Exception {
				// Checked before the download, so after() deletes only a directory this rule's
				// download created.
				existed = HUMAN.exists();
				// The download runs inside serve so Engine reads the local URL from the property;
				// if it fails, the class's tests do not run and the message is Engine's error.
				serve(server -> {
					Engine engine = new Engine("./organisms.txt", null);
					assertTrue(engine.getErrMsg(), engine.downloadOrgData("human"));
				});
			}

			@Override
			protected void after() {
				if (!existed)
					OutputUtilities.deleteDir(HUMAN);
			}
		};
	}
}
