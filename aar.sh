# AARs to classes, R and res.apk (shared/NOTES.md)
set -e
cd target
mkdir -p gen
for a in dependency/*.aar; do
 d=$a.d
 unzip -qo $a -d $d
 [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
 [ ! -d $d/res ] || S="$S -S $d/res"
 P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
find dependency -path '*/res/*.xml' -exec sed -i 's/<id /<item type="id" /g' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
 -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages ${P#:} -F res.apk
javac -d classes $(find gen -name R.java)
