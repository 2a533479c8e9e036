# CEL files preprocessing with detection calls, run as celFilePreproc.R (same parameters and
# packages), which it runs first from its own folder: writes unlikelyNameForRes.txt anew with, for
# each sample, its log2 expression value (RMA, or GC-RMA) and its MAS5 detection call (P, M or A)
# in the next column.
source(file.path(dirname(sub("^--file=", "", grep("^--file=", commandArgs(), value = TRUE))), "celFilePreproc.R"))
vals <- exprs(eset)
calls <- exprs(mas5calls(raw))[rownames(vals), , drop = FALSE]
res <- data.frame(vals[, rep(seq_len(ncol(vals)), each = 2)], check.names = FALSE)
res[, seq(2, ncol(res), 2)] <- calls
colnames(res) <- as.vector(rbind(colnames(vals), paste(colnames(vals), "call")))
write.table(res, "unlikelyNameForRes.txt", sep = "\t", quote = FALSE, col.names = NA)
