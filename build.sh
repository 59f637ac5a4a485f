#!/usr/bin/env bash
# Builds GreenLight and runs Maven: bash build.sh [maven arguments]   (default: test)
# Before Maven it installs what Maven can't get: Debian's aapt and framework resources, and the
# classes of the AARs in aars/pom.xml (as one jar in the local repository); then aapt makes R for
# the app and the AARs, and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
A=target/android

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# Unpacks the AARs (and copies the plain jars they bring) that Maven resolves from aars/pom.xml
# in the given scope, and installs their classes as one jar.
install_aars() { # scope artifactId
    local dir=$A/$1 classes=$A/$1-classes
    mkdir -p "$dir" "$classes"
    mvn -q -f aars/pom.xml dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory="$PWD/$dir/repo" \
        -DincludeScope="$1" $([ "$1" = test ] && echo -DincludeArtifactIds=monitor)
    for f in "$dir"/repo/*; do
        case "$f" in
        *.aar)
            local out=$dir/${f##*/}; out=${out%.aar}
            unzip -qo "$f" -d "$out"
            unzip -qo "$out/classes.jar" -d "$classes"
            for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes"; done ;;
        *.jar) unzip -qo "$f" -d "$classes" ;;
        esac
    done
    rm -rf "$classes/META-INF"
    (cd "$classes" && jar cf ../$2.jar .)
    mvn -q install:install-file -Dfile=$A/$2.jar -DgroupId=com.dalravo.greenlight -DartifactId="$2" \
        -Dversion=1 -Dpackaging=jar
}
if [ ! -f $A/done ] || [ aars/pom.xml -nt $A/done ]; then
    rm -rf $A
    install_aars compile greenlight-aar-classes
    install_aars test greenlight-aar-test-classes
    touch $A/done
fi

# R for the app and for every AAR package with resources, and the resource package.
res=(-S src/main/res) packages=()
# The androidx libraries that Play services bring define the support library's attributes again:
# their classes are enough.
for d in $A/compile/*/; do
    [ -f "$d/AndroidManifest.xml" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ] && [[ $package != androidx.* ]]; then
        res+=(-S "$d/res")
        packages+=("$package")
    fi
done
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    "${res[@]}" -A src/main/assets -I "$FRAMEWORK" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
# aapt writes Manifest.java for the permissions the manifest declares; the app has its own.
rm -f target/generated-sources/r/com/dalravo/greenlight/Manifest.java

mvn "${@:-test}"
