# Iterative signature algorithm (Bergmann, Ihmels and Barkai 2003), base R only.
# Run: R --vanilla --slave -f ISA.R --args <matrix file> <result file>
# Matrix file: tab-delimited values, one probe a row, one condition a column, NA missing, no header.
# Result file: one bicluster a line, robustness<TAB>rows<TAB>columns (0-based indices joined by ",").
args <- commandArgs(trailingOnly = TRUE)
x <- as.matrix(read.table(args[1], sep = "\t", na.strings = "NA", colClasses = "numeric"))
dimnames(x) <- NULL
set.seed(1)
# each column centred and scaled (sd 1), missing values then 0
zcols <- function(m) {
	m <- sweep(m, 2, colMeans(m, na.rm = TRUE))
	s <- sqrt(colSums(m^2, na.rm = TRUE) / pmax(colSums(!is.na(m)) - 1, 1))
	s[!is.finite(s) | s == 0] <- 1
	m <- sweep(m, 2, s, "/")
	m[is.na(m)] <- 0
	m
}
# keeps the entries of each column at least t sd away from the column's mean; unit length
cut <- function(v, t) {
	z <- sweep(v, 2, colMeans(v))
	s <- apply(v, 2, sd)
	s[!is.finite(s) | s == 0] <- Inf
	v[abs(sweep(z, 2, s, "/")) < t] <- 0
	n <- sqrt(colSums(v^2))
	sweep(v, 2, ifelse(n > 0, n, 1), "/")
}
# iterates the seeds (columns of g) to fixed points under the given thresholds
isa <- function(Er, Ec, g, tg, tc) {
	done <- rep(FALSE, ncol(g))
	for (it in 1:100) {
		a <- which(!done)
		if (length(a) == 0) break
		ng <- cut(Ec %*% cut(t(Er) %*% g[, a, drop = FALSE], tc), tg)
		done[a] <- colSums(abs(ng - g[, a, drop = FALSE])) < 1e-6
		g[, a] <- ng
	}
	c <- cut(t(Er) %*% g, tc)
	keep <- done & colSums(g != 0) > 1 & colSums(c != 0) > 1
	list(g = g[, keep, drop = FALSE], c = c[, keep, drop = FALSE])
}
robust <- function(Er, g, c) colSums(g * (Er %*% c))
run <- function(x, seeds) {
	Ec <- zcols(x)
	Er <- t(zcols(t(x)))
	res <- list()
	for (tg in c(2, 2.5, 3)) for (tc in c(1, 1.5, 2)) {
		m <- isa(Er, Ec, seeds, tg, tc)
		res[[length(res) + 1]] <- list(g = m$g, c = m$c, rob = robust(Er, m$g, m$c))
	}
	res
}
n <- nrow(x)
seeds <- matrix(as.numeric(runif(n * 200) < min(1, 20 / n)), n, 200)
real <- run(x, seeds)
scrambled <- run(matrix(sample(x), nrow(x)), seeds)
# a module counts if it is more robust than any found on the scrambled data with the same thresholds
g <- NULL; c <- NULL; rob <- NULL
for (k in seq_along(real)) {
	bar <- max(c(0, scrambled[[k]]$rob))
	ok <- real[[k]]$rob > bar
	g <- cbind(g, real[[k]]$g[, ok, drop = FALSE])
	c <- cbind(c, real[[k]]$c[, ok, drop = FALSE])
	rob <- c(rob, real[[k]]$rob[ok])
}
# the same module found again (members' scores correlated above 0.9, either sign) is kept once, most robust first
out <- character(0)
kept <- integer(0)
for (k in order(-rob)) {
	dup <- FALSE
	for (j in kept)
		if (abs(cor(g[, k], g[, j])) > 0.9 && abs(cor(c[, k], c[, j])) > 0.9) { dup <- TRUE; break }
	if (dup) next
	kept <- c(kept, k)
	out <- c(out, paste(rob[k], paste(which(g[, k] != 0) - 1, collapse = ","), paste(which(c[, k] != 0) - 1, collapse = ","), sep = "\t"))
}
writeLines(out, args[2])
cat("ISA:", length(out), "modules\n")
