// Stand-in for Caryoscope's class edu.stanford.genomics.domain.Dataset, used here only as a type.
package edu.stanford.genomics.domain;

/**
 * A dataset shown on the genome (Caryoscope) view.
 */
public class Dataset {
}
