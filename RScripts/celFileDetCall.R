# CEL files preprocessing with detection calls, run as celFilePreproc.R (same parameters and
# packages): writes unlikelyNameForRes.txt with, for each sample, its log2 expression value
# (RMA, or GC-RMA) and its MAS5 detection call (P, M or A) in the next column.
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
vals <- exprs(if (param("NORMALIZATION(rma/gcrma)") == "gcrma") gcrma(raw) else rma(raw))
calls <- exprs(mas5calls(raw))[rownames(vals), , drop = FALSE]
res <- data.frame(vals[, rep(seq_len(ncol(vals)), each = 2)], check.names = FALSE)
res[, seq(2, ncol(res), 2)] <- calls
colnames(res) <- as.vector(rbind(colnames(vals), paste(colnames(vals), "call")))
write.table(res, "unlikelyNameForRes.txt", sep = "\t", quote = FALSE, col.names = NA)
