// Stand-in for the maker's library class edu.tau.compbio.ds.PropAttMatrix: the members this program calls.
package edu.tau.compbio.ds;

/**
 * Property attributes of conditions (kept with a study).
 */
public class PropAttMatrix {

}
