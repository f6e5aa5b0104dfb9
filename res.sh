#!/bin/sh
# Run by Maven (generate-sources), after the AARs are copied to target/aar: unpacks each AAR,
# puts its classes on the class path, and makes R.java and the resource apk with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
pkgs=""
res=""
for a in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    # Robolectric's own AARs (androidx.test) belong to the tests only.
    case $(basename "$a") in
        androidx.*) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    if [ -f "$d/classes.jar" ]; then
        unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d $out
    fi
    if [ -d "$d/res" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
        res="$res -S $d/res"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $res -J $T/generated-sources/r -F $T/resources.ap_
