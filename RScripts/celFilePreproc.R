# CEL files preprocessing, run in the folder of the CEL files (by PreprocCelFilesOp through
# runRscript.pl): writes unlikelyNameForRes.txt, a tab-delimited table of log2 expression values,
# a header of the samples (the CEL file names less ".CEL") and one probe set a row.
# celPreprocParameters.txt gives NORMALIZATION(rma/gcrma) (rma or gcrma), USE_CDF_PACKAGE (T/F)
# and CDF_PACKAGE_NAME (the CDF package's folder). Without a CDF package, a .cdf file in the
# folder gives the chip's layout (makecdfenv); without either, affy looks for the chip's package.
# The first argument "true" installs missing packages (from Bioconductor) first.
args <- commandArgs(trailingOnly = TRUE)
params <- read.delim("celPreprocParameters.txt", header = FALSE, row.names = 1, stringsAsFactors = FALSE)
param <- function(name) if (name %in% rownames(params)) params[name, 1] else ""
cdfFile <- list.files(pattern = "\\.[cC][dD][fF]$")
usePackage <- param("USE_CDF_PACKAGE") == "T"
need <- c("affy", if (param("NORMALIZATION(rma/gcrma)") == "gcrma") "gcrma", if (!usePackage && length(cdfFile) > 0) "makecdfenv")
missing <- need[!sapply(need, requireNamespace, quietly = TRUE)]
if (length(missing) > 0 && length(args) > 0 && args[1] == "true")
	BiocManager::install(missing, update = FALSE)
library(affy)
if (usePackage) {
	.libPaths(c(dirname(param("CDF_PACKAGE_NAME")), .libPaths()))
	raw <- ReadAffy(cdfname = basename(param("CDF_PACKAGE_NAME")))
} else {
	raw <- ReadAffy()
	if (length(cdfFile) > 0)
		assign(cdfName(raw), makecdfenv::make.cdf.env(cdfFile[1]), envir = .GlobalEnv)
}
sampleNames(raw) <- sub("\\.[cC][eE][lL](\\.gz)?$", "", sampleNames(raw))
# Without the gcrma package, its stand-in ../stubs/R/gcrma.R from this script's folder
if (param("NORMALIZATION(rma/gcrma)") == "gcrma")
	if (requireNamespace("gcrma", quietly = TRUE)) gcrma <- gcrma::gcrma else
		source(file.path(dirname(sub("^--file=", "", grep("^--file=", commandArgs(), value = TRUE))), "..", "stubs", "R", "gcrma.R"))
eset <- if (param("NORMALIZATION(rma/gcrma)") == "gcrma") gcrma(raw) else rma(raw)
write.table(exprs(eset), "unlikelyNameForRes.txt", sep = "\t", quote = FALSE, col.names = NA)
