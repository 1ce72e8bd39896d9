#!/usr/bin/env bash
# Run by pom.xml at generate-sources: source copy, unpacked AARs, aapt resources and R classes, kotlin-android-extensions plugin.
set -euo pipefail
T=target P=by.bertel.kareta.client FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -qq aapt android-framework-res || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }
fi
rm -rf $T/src && mkdir -p $T/src $T/aars $T/classes $T/test-classes && cp -a src/main/java/. $T/src/
# classes kapt's processors made last time would keep Dagger from making their sources again
G=$T/generated-sources/kapt/compile
[ ! -d $G ] || for f in $(cd $G && find . -name '*.java'); do f=${f%.java}; rm -f $T/classes/$f.class $T/classes/$f\$*.class; done
res=() pkgs=()
for a in $T/aar/*/*.aar; do
  d=$T/aars/$(basename "$a" .aar) c=$T/classes
  if [ ! -d "$d" ]; then
    rm -rf "$d.tmp" && unzip -qo "$a" -d "$d.tmp"
    if [ -d "$d.tmp/res" ]; then
      find "$d.tmp/res" -path '*/values*/*.xml' -exec sed -i -E 's/<attr (format="[^"]*" )?name="android:([^"]*)"( format="[^"]*")?/<attr name="android:\2"/g; s/<id name=/<item type="id" name=/g' {} +
      find "$d.tmp/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
    mv "$d.tmp" "$d"
  fi
  case $a in
    */test/*) c=$T/test-classes ;;
    *) [ ! -d "$d/res" ] || res+=(-S "$d/res"); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")) ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $c; done
done
AP=$T/resources.ap_ R=$T/generated-sources/r
r=$R/${P//.//}/R.java
[ -f $AP ] && [ -f $r ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml pom.xml build -newer $r)" ] || {
  rm -rf $R && mkdir -p $R
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I $FW -J $R --custom-package $P -F $AP
  sed -i 's/public static final class/public static class/' $r
  types=$(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' $r)
  # library R classes inherit the app's ids
  for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    [ $p = $P ] && continue
    mkdir -p $R/${p//.//}
    { echo "package $p; public final class R {"; for t in $types; do echo "public static final class $t extends $P.R.$t {}"; done; echo "}"; } > $R/${p//.//}/R.java
  done
}
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$AP" $P > $T/test-classes/com/android/tools/test_config.properties
K=$T/tools/kae.jar
if [ ! -f $K ]; then
  # the published plugin expects kotlin-compiler-embeddable's relocated com.intellij
  cat > $T/tools/Kae.java <<'J'
import java.nio.file.*; import java.util.zip.*; import org.objectweb.asm.*; import org.objectweb.asm.commons.*;
class Kae { public static void main(String[] a) throws Exception {
  Remapper m = new Remapper() { public String map(String n) { return n.startsWith("org/jetbrains/kotlin/com/intellij/") ? n.substring(21) : n; } };
  try (var in = new ZipInputStream(Files.newInputStream(Path.of(a[0]))); var out = new ZipOutputStream(Files.newOutputStream(Path.of(a[1])))) {
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      byte[] b = in.readAllBytes();
      if (e.getName().endsWith(".class")) { var w = new ClassWriter(0); new ClassReader(b).accept(new ClassRemapper(w, m), 0); b = w.toByteArray(); }
      out.putNextEntry(new ZipEntry(e.getName())); out.write(b);
    } } } }
J
  java -cp "$T/tools/*" $T/tools/Kae.java $T/tools/kotlin-android-extensions-*.jar $K.tmp && mv $K.tmp $K
fi
