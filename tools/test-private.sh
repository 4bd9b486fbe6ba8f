#!/usr/bin/env bash
# Developer helper: runs Maven (offline) in a private copy of the work tree, so that several people can build
# and test at once without sharing target/. Usage: tools/test-private.sh <name> [maven args...]
# e.g. tools/test-private.sh grades -Dtest='com.melralor.mooestroaiep.grades.*Test'
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
name=$1; shift
copy=/tmp/private-$name
mkdir -p "$copy"
rsync -a --delete --exclude target --exclude .git "$root/" "$copy/"
cd "$copy"
rm -rf target/test-classes
mvn -o -B -q test -Dsurefire.failIfNoSpecifiedTests=false "$@"
