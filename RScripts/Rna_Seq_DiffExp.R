# Differential expression of RNA-seq counts between two groups (R package edgeR, exact test of
# the negative binomial model) for the program's edgeR filter.
# Reads, in the working directory, rnaSeqParameters.txt (lines: the FDR (0-1) asked for, "n1,n2"
# the sizes of the two condition groups, the dispersion 0 tag-wise / 1 common / 2 Poisson (none),
# the prior N: weight of the common dispersion in the tag-wise ones, in samples (prior degrees of
# freedom = N x (samples - 2); 0 or less: edgeR's default)) and rnaSeqInputFile.txt
# (tab-delimited: a header "ID" + condition titles, group 1's conditions then group 2's, then one
# gene a row of counts). Writes rnaSeqOutputFile.txt: a header, then one line per gene whose FDR
# is at most the one asked for, by p-value: "ID" logFC logCPM PValue FDR, then whether logFC > 0
# (higher in group 2) and whether FDR is within the cutoff (TRUE on every line written).
suppressMessages(library(edgeR))
unlink("rnaSeqOutputFile.txt")
params <- readLines("rnaSeqParameters.txt")
fdr <- as.numeric(params[1])
sizes <- as.integer(strsplit(params[2], ",")[[1]])
dispType <- as.integer(params[3])
priorN <- as.numeric(params[4])
tab <- read.delim("rnaSeqInputFile.txt", check.names = FALSE, stringsAsFactors = FALSE)
counts <- round(as.matrix(tab[-1]))
rownames(counts) <- as.character(tab[[1]])
if (length(sizes) != 2 || ncol(counts) != sum(sizes))
	stop("Expecting two groups whose sizes add up to the ", ncol(counts), " conditions")
y <- calcNormFactors(DGEList(counts = counts, group = factor(rep(1:2, sizes))))
if (dispType == 2) {
	disp <- 0
} else {
	y <- estimateCommonDisp(y)
	disp <- "common"
	if (dispType == 0) {
		y <- if (priorN > 0) estimateTagwiseDisp(y, prior.df = priorN * (ncol(counts) - 2)) else estimateTagwiseDisp(y)
		disp <- "tagwise"
	}
}
tt <- topTags(exactTest(y, dispersion = disp), n = Inf, sort.by = "PValue")$table
tt <- tt[tt$FDR <= fdr, c("logFC", "logCPM", "PValue", "FDR")]
tt[["logFC>0"]] <- tt$logFC > 0
tt[["FDR<=cutoff"]] <- rep(TRUE, nrow(tt))
write.table(tt, "rnaSeqOutputFile.txt", sep = "\t", quote = TRUE)
cat("edgeR:", nrow(tt), "of", nrow(counts), "genes with FDR at most", fdr, "\n")
