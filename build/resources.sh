#!/usr/bin/env bash
# Maven step of generate-sources: puts the AARs' classes on the class paths and makes R and the
# resources apk with Debian's aapt, then tells Robolectric where they are.
set -euo pipefail
t=target
rm -rf $t/aar/x && mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res -S stubs/res) pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  x=$t/aar/x/$(basename "$aar" .aar) && unzip -qo "$aar" -d "$x"
  case $aar in */test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $out
  [ $out = $t/classes ] || continue
  if [ -d "$x/res" ]; then
    # aapt 1 rejects <id name=...> in values, format on android: attrs and forward @id references
    find "$x/res" -name '*.xml' -exec sed -i -E 's/<id name="([^"]+)"\s*\/>/<item type="id" name="\1"\/>/g;
      s/(<attr name="android:[^"]+") format="[^"]+"/\1/g; s/<attr format="[^"]+" (name="android:)/<attr \1/g; s/"@id\//"@+id\//g' {} +
    res+=(-S "$x/res")
  fi
  [ -s "$x/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.tuya.netdiagnosis\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
