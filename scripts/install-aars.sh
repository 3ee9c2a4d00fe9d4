#!/usr/bin/env bash
# Puts the classes.jar of each Android library (AAR) the build uses into the local Maven repository
# as a plain jar under the group "aar.<group>", since Maven cannot take an AAR on the class path.
# The README's commands and .ci/run run it before Maven; an AAR already installed is skipped.
set -euo pipefail
cd "$(dirname "$0")/.."
repo=$(mvn -q help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null || echo "$HOME/.m2/repository")
work=target/aar
mkdir -p "$work"
for coord in \
  androidx.media3:media3-common:1.8.0 androidx.media3:media3-exoplayer:1.8.0 \
  androidx.media3:media3-exoplayer-hls:1.8.0 androidx.media3:media3-datasource:1.8.0 \
  androidx.media3:media3-extractor:1.8.0 androidx.media3:media3-container:1.8.0 \
  androidx.media3:media3-decoder:1.8.0 androidx.media3:media3-database:1.8.0 \
  androidx.test:monitor:1.8.0; do
  IFS=: read -r group artifact version <<<"$coord"
  [ -f "$repo/aar/${group//.//}/$artifact/$version/$artifact-$version.jar" ] && continue
  mvn -q dependency:copy -Dartifact="$group:$artifact:$version:aar" -DoutputDirectory="$work" -Dmdep.stripVersion=false
  rm -rf "$work/$artifact" && mkdir -p "$work/$artifact"
  unzip -q -o "$work/$artifact-$version.aar" classes.jar -d "$work/$artifact"
  mvn -q install:install-file -Dfile="$work/$artifact/classes.jar" -DgroupId="aar.$group" \
    -DartifactId="$artifact" -Dversion="$version" -Dpackaging=jar -DgeneratePom=true
done
