#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aar: their classes.jar goes into
# target/classes (provided/compile scope) or target/test-classes (test scope), their res/
# stays beside for aapt.
set -e
cd "$(dirname "$0")/.."
for aar in target/aar/*/*.aar; do
  [ -f "$aar" ] || continue
  scope=$(basename "$(dirname "$aar")")
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && "$JAVA_HOME_BIN"jar xf "../$(basename "$aar")")
  out=target/classes
  [ "$scope" = test ] && out=target/test-classes
  mkdir -p "$out"
  if [ -f "$dir/classes.jar" ]; then
    (cd "$out" && "$JAVA_HOME_BIN"jar xf "../../$dir/classes.jar")
  fi
done
mkdir -p target/generated-sources/r
