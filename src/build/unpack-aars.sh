#!/usr/bin/env bash
# Run by Maven in generate-sources, from the folder that copy-dependencies filled with AARs.
# Puts each AAR's classes on the class path (androidx.test's on the test one) and links the app's
# res with every AAR's res through aapt, which writes R for the app and for each AAR's package.
# Arguments: the app's manifest, the app's res folder, the target folder.
set -e
manifest=$1; appres=$2; target=$3
res=(-S "$appres"); pkgs=()
for aar in $(find . -name '*.aar' | sort); do
  dir=${aar%.aar}
  rm -rf "$dir"; unzip -q "$aar" -d "$dir"
  case "$aar" in ./androidx/test/*) out=$target/test-classes;; *) out=$target/classes;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M "$manifest" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
