// Stand-in for the maker's library class edu.tau.compbio.ds.TreeNode: the members this program calls.
package edu.tau.compbio.ds;

/**
 * A node of a hierarchical clustering tree (dendrogram). A leaf holds an item (a row or column
 * index of the clustered matrix); an inner node holds its two subtrees and the distance at which
 * they were joined.
 */
public class TreeNode {

	private TreeNode left;
	private TreeNode right;
	private int item = -1;
	private float dist;

	public TreeNode() {
	}

	/** A leaf of item inItem. */
	public TreeNode(int inItem) {
		item = inItem;
	}

	/** An inner node joining two subtrees at distance inDist. */
	public TreeNode(TreeNode inLeft, TreeNode inRight, float inDist) {
		left = inLeft;
		right = inRight;
		dist = inDist;
	}

	public boolean isLeaf() {
		return left == null;
	}

	public TreeNode getLeft() {
		return left;
	}

	public TreeNode getRight() {
		return right;
	}

	/** The leaf's item (-1 for an inner node). */
	public int getItem() {
		return item;
	}

	/** The distance at which the subtrees were joined (0 for a leaf). */
	public float getDist() {
		return dist;
	}
}
