// Stand-in for the maker's library class edu.tau.compbio.expression.ds.MeasurementAnnotationSupplier: the members this program calls.
package edu.tau.compbio.expression.ds;

/**
 * Supplies a text annotation of one measurement (probe, condition), e.g. its detection call.
 */
public interface MeasurementAnnotationSupplier {

	String getMeasurementAnnotation(String inProbeId, String inCondTitle);
}
