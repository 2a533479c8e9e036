#!/usr/bin/perl
# Runs one of the program's R scripts (called by the operations off Windows):
#   perl runRscript.pl <R> <autoInstall> <autoInstall> <script.R> <runDir> <logFile>
# R runs the script in <runDir>; what R writes (the script's lines, its output and errors) goes to
# <logFile>. The exit status is 0 iff R ended without error. The two auto-install flags
# ("true"/"false") reach the script after --args. Packages are not installed from here: this
# wrapper only says so in the log when asked; R and the packages the scripts load come installed
# with the system (see the README).
use strict;
use warnings;
use File::Spec;

die "usage: perl runRscript.pl R autoInstall autoInstall script.R runDir logFile\n" unless @ARGV == 6;
my ($r, $install1, $install2, $script, $dir, $log) = @ARGV;
$script = File::Spec->rel2abs($script);
open(STDOUT, '>', $log) or die "Cannot write $log: $!\n";
open(STDERR, '>&', \*STDOUT) or die "Cannot write $log: $!\n";
chdir($dir) or die "Cannot enter $dir: $!\n";
if ($install1 eq 'true' || $install2 eq 'true') {
	print "Automatic installation of R packages was asked for: none is downloaded from here; "
		. "the script loads the packages installed with R.\n";
}
my $rc = system($r, '--no-save', '--no-restore', "--file=$script", '--args', $install1, $install2);
exit($rc == 0 ? 0 : 1);
