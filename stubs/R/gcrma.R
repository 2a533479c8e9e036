# Stand-in for Bioconductor's gcrma::gcrma (the gcrma package is not in Debian), sourced by
# RScripts/celFilePreproc.R and celFileDetCall.R when the package is not installed.
# gcrma(object): from the AffyBatch's PM intensities, affy's convolution background correction,
# quantile normalization and a median polish of the log2 values per probe set; returns an
# ExpressionSet of log2 values, a probe set a row and a sample a column. GC-RMA's background
# adjustment by the probes' sequences (GC content) needs the chip's probe package and is left out,
# so the values are those of RMA.
gcrma <- function(object)
	expresso(object, bgcorrect.method = "rma", normalize.method = "quantiles",
		pmcorrect.method = "pmonly", summary.method = "medianpolish", verbose = FALSE)
