#!/usr/bin/env bash
# Run by exec-maven-plugin (pom.xml) after maven-dependency-plugin has copied the AARs.
#   build-android.sh main : target/aar/*.aar -> their classes.jar + libs/*.jar into target/classes;
#                           aapt over src/main/res + each AAR's res -> target/generated-sources/r (R.java) + target/resources.ap_
#   build-android.sh test : target/test-aar/*.aar (androidx.test:monitor, ...) -> their classes into target/test-classes
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack_aars() { # folder of .aar files, folder to unpack them into, class output folder
  local aar jar dir
  rm -rf "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir="$2/$(basename "$aar" .aar)"
    mkdir -p "$dir" "$3"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3"; fi
    done
  done
}

case "${1:-main}" in
test)
  unpack_aars target/test-aar target/test-aars target/test-classes
  ;;
main)
  unpack_aars target/aar target/aars target/classes
  command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
  res=(-S src/main/res)   # first -S wins: the app's resources override the libraries'
  pkgs=()
  for dir in target/aars/*/; do
    if [ -n "$(find "${dir}res" -type f 2>/dev/null | head -n1)" ]; then res+=(-S "${dir}res"); fi
    if [ -s "${dir}R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n1)")
    fi
  done
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  rm -rf target/generated-sources/r
  mkdir -p target/generated-sources/r
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    "${res[@]}" ${extra:+--extra-packages "$extra"} -J target/generated-sources/r -F target/resources.ap_
  ;;
esac
