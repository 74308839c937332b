# Unpacks the AARs that Maven copied; aapt makes R and the resource apk (shared/NOTES.md).
set -e
cd target
rm -rf aar gen
mkdir -p aar gen classes
S= P=
for a in dependency/*.aar; do
 d=aar/$(basename $a .aar)
 unzip -qo $a -d $d
 [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
 [ ! -d $d/res ] || S="$S -S $d/res"
 P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
find aar -path '*/res/*.xml' -exec sed -i 's/<id /<item type="id" /g' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
 -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages ${P#:} -F res.apk
javac -nowarn -d classes $(find gen -name R.java)
