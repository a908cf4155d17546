#!/usr/bin/env bash
# Helpers' quick compile check: javac over src/main/java and stubs/java against the class path of
# the last Maven build (target/classes, target/classpath.txt, target/generated-sources/r), into a
# temporary folder. Prints javac's errors only.
cd "$(dirname "$0")/.."
out=$(mktemp -d)
cp="target/classes:$(tr -d '\n' < target/classpath.txt)"
find src/main/java stubs/java target/generated-sources/r -name '*.java' \
  ! -path '*/prives/PriveList.java' ! -path '*/prives/CardPrive.java' > "$out/files"
javac -nowarn -Xmaxerrs 1000 --release 17 -encoding UTF-8 -proc:none -cp "$cp" -d "$out" @"$out/files" 2>&1 | grep -v '^Note:'
rm -rf "$out"
