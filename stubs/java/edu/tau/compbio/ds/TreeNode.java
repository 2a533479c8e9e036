// Stand-in for the maker's library class edu.tau.compbio.ds.TreeNode: the members this program calls.
package edu.tau.compbio.ds;

/**
 * A node of a hierarchical clustering tree (dendrogram).
 */
public class TreeNode {

}
