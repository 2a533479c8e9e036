#!/usr/bin/perl
# Runs one of the program's R scripts:
#   perl runRscript.pl <R> <arg1> <arg2> <script.R> <working folder> <log file>
# R reads the script from its standard input in the working folder, with the two arguments after
# --args; what it writes goes to the log file. Exits with R's exit status.
use strict;
use warnings;
my ($r, $arg1, $arg2, $script, $dir, $log) = @ARGV;
open(STDIN, '<', $script) or die "Cannot read $script: $!\n";
open(STDOUT, '>', $log) or die "Cannot write $log: $!\n";
open(STDERR, '>&', \*STDOUT) or die "Cannot write $log: $!\n";
chdir($dir) or die "Cannot enter $dir: $!\n";
exec($r, '--no-save', '--args', $arg1, $arg2) or die "Cannot run $r: $!\n";
