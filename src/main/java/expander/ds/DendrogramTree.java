package expander.ds;

import edu.tau.compbio.ds.TreeNode;

/**
 * Data structure to hold a dendrogram tree
 * 
 */
public class DendrogramTree extends TreeNode
{
}
