#!/usr/bin/env bash
# Developer check, apart from Maven: makes R with aapt and compiles the whole tree with javac into a private
# folder, then prints the errors (all of them, or those of the files whose path contains one of the arguments).
# Needs one `mvn -o generate-sources` (or any mvn build) first, for target/aars and target/aar-unpacked.
# Usage: tools/check.sh [path-part ...]     e.g. tools/check.sh /grades/ /historicalcourse/
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
work=$(mktemp -d /tmp/check.XXXXXX)
trap 'rm -rf "$work"' EXIT
resargs=(); packages=()
for dir in target/aar-unpacked/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resargs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$work/gen" "$work/classes"
if ! aapt package -f -m --auto-add-overlay -J "$work/gen" -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk > "$work/aapt.log" 2>&1; then
    echo "AAPT FAILED:"; cat "$work/aapt.log"; exit 2
fi
[ -f target/check-classpath.txt ] || mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=target/check-classpath.txt -Dmdep.includeScope=compile -Dmdep.excludeTypes=aar >/dev/null
cp=$(cat "$root/target/check-classpath.txt"):$root/target/classes
find src/main/java "$work/gen" stubs/zubron/src stubs/backend/src stubs/cropper/src -name '*.java' 2>/dev/null > "$work/files"
javac -nowarn -encoding UTF-8 -source 11 -target 11 -proc:none -Xmaxerrs 100000 -cp "$cp" -d "$work/classes" @"$work/files" > "$work/javac.log" 2>&1
status=$?
if [ $# -eq 0 ]; then
    grep -E '\.java:[0-9]+: error' "$work/javac.log" | wc -l | sed 's/^/errors: /'
    cat "$work/javac.log"
else
    pattern=$(printf '%s|' "$@"); pattern=${pattern%|}
    awk -v pat="$pattern" '/\.java:[0-9]+: (error|warning)/ { show = ($0 ~ pat) } show' "$work/javac.log"
    echo "errors in these files: $(grep -E '\.java:[0-9]+: error' "$work/javac.log" | grep -cE "$pattern"); in the whole tree: $(grep -cE '\.java:[0-9]+: error' "$work/javac.log")"
fi
exit $status
