#!/usr/bin/env bash
# Build helper run by Maven (generate-sources): unpacks the AndroidX AARs onto the class path and has
# Debian's aapt (v1) make R and the resource APK that Robolectric loads.
# Env: BASE (project dir), TARGET (build dir), GEN (R source dir), APK (resource apk path).
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AARS="$TARGET/aars"
STAGE="$TARGET/res-staged"
rm -rf "$AARS" "$STAGE" "$GEN"
mkdir -p "$AARS" "$STAGE" "$GEN" "$(dirname "$APK")" "$TARGET/classes" "$TARGET/test-classes"

IFS=: read -r -a main_aars < "$TARGET/aars-main.txt" || true
IFS=: read -r -a all_aars < "$TARGET/aars-all.txt" || true

# Copy a res folder, fixing what aapt v1 does not read (aapt2 shorthands).
stage_res() {
    local src="$1" dst="$2"
    cp -r "$src" "$dst"
    find "$dst" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    find "$dst" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
    if [ -d "$dst/navigation" ]; then
        mkdir -p "$dst/xml" "$dst/values"
        local items=""
        for f in "$dst"/navigation/*.xml; do
            local n; n=$(basename "$f" .xml)
            mv "$f" "$dst/xml/$n.xml"
            items="$items<item type=\"navigation\" name=\"$n\">@xml/$n</item>"
        done
        rmdir "$dst/navigation"
        echo "<resources>$items</resources>" > "$dst/values/navigation_graphs.xml"
    fi
}

stage_res "$BASE/src/main/res" "$STAGE/0-app"
res_args=(-S "$STAGE/0-app")
packages=()
i=0
for aar in "${all_aars[@]}"; do
    [ -n "$aar" ] || continue
    i=$((i + 1))
    dir="$AARS/$(printf %03d $i)-$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    dest="$TARGET/test-classes"
    for m in "${main_aars[@]}"; do [ "$m" = "$aar" ] && dest="$TARGET/classes"; done
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null
    done
    has_res=0
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        stage_res "$dir/res" "$STAGE/$(printf %03d $i)"
        res_args+=(-S "$STAGE/$(printf %03d $i)")
        has_res=1
    fi
    if [ $has_res = 1 ] || [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --no-version-transitions \
    -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${res_args[@]}" \
    -J "$GEN" -F "$APK" --extra-packages "$extra"
