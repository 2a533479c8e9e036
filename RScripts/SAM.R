# SAM (Significance Analysis of Microarrays, R package samr) for the program's SAM filter.
# Reads, in the working directory, samParameters.txt (lines: T/F the data are log2 values, the
# FDR (0-1) asked for, the minimal fold change (0: any), "n1,n2,..." the sizes of the condition
# groups, the direction 0 either / 1 up / 2 down) and samInputFile.txt (tab-delimited: a header
# "ID" + condition titles, the groups' conditions one group after the other, then one probe a row,
# NA for a missing value). Writes samOutputFile.txt: one line per probe whose q-value is at most
# the FDR, in the asked direction, "probeId<TAB>q-value in %[<TAB>fold change]" (fold change:
# mean of group 2 over group 1, for two groups only). "Up" is higher in the second group.
suppressMessages(library(samr))
unlink("samOutputFile.txt")
params <- readLines("samParameters.txt")
logged <- params[1] == "T"
fdr <- as.numeric(params[2])
minFC <- as.numeric(params[3])
sizes <- as.integer(strsplit(gsub("\"", "", params[4]), ",")[[1]])
direction <- as.integer(params[5])
tab <- read.delim("samInputFile.txt", check.names = FALSE, stringsAsFactors = FALSE)
ids <- as.character(tab[[1]])
x <- as.matrix(tab[-1])
if (ncol(x) != sum(sizes))
	stop("The groups have ", sum(sizes), " conditions but the data ", ncol(x))
if (anyNA(x))
	x <- impute::impute.knn(x)$data
twoClass <- length(sizes) == 2
data <- list(x = x, y = rep(seq_along(sizes), sizes), geneid = ids, genenames = ids, logged2 = logged)
sam <- samr(data, resp.type = if (twoClass) "Two class unpaired" else "Multiclass", nperms = 100,
	random.seed = 1)
deltas <- samr.compute.delta.table(sam)
sig <- samr.compute.siggenes.table(sam, min(deltas[, "delta"]), data, deltas,
	min.foldchange = if (twoClass) minFC else 0, all.genes = TRUE)
res <- NULL
if (direction != 2 && !is.null(sig$genes.up))
	res <- rbind(res, sig$genes.up)
if (direction != 1 && !is.null(sig$genes.lo))
	res <- rbind(res, sig$genes.lo)
out <- data.frame(id = character(0), q = numeric(0))
if (!is.null(res)) {
	q <- as.numeric(res[, "q-value(%)"])
	keep <- q <= 100 * fdr
	out <- data.frame(id = res[keep, "Gene ID"], q = q[keep])
	if (twoClass)
		out$fc <- as.numeric(res[keep, "Fold Change"])
	out <- out[order(out$q), ]
}
write.table(out, "samOutputFile.txt", sep = "\t", quote = FALSE, row.names = FALSE, col.names = FALSE)
cat("SAM:", nrow(out), "of", length(ids), "probes with q-value at most", 100 * fdr, "%\n")
