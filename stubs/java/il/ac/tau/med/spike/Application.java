// Stand-in for SPIKE, the separate program that receives gene sets: it shows what it was handed.
package il.ac.tau.med.spike;

import edu.tau.compbio.ds.GeneSet;
import edu.tau.compbio.ds.SimpleGeneSetsContainer;

/**
 * Prints each set handed over, its name and its genes, on standard output.
 */
public class Application {

	public static void openProteinSet(SimpleGeneSetsContainer inSets) {
		show("openProteinSet", inSets);
	}

	public static void openEnrichedMaps(SimpleGeneSetsContainer inSets) {
		show("openEnrichedMaps", inSets);
	}

	private static void show(String inCall, SimpleGeneSetsContainer inSets) {
		System.out.println("SPIKE " + inCall + ": " + inSets.getName() + " (" + inSets.countSets() + " sets)");
		for (int i = 0; i < inSets.countSets(); i++) {
			GeneSet set = inSets.getSet(i);
			System.out.println(set.getName() + "\t" + String.join(" ", set.getGeneIds()));
		}
	}
}
