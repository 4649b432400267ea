# Run by the pom with coursier's classpath: unpacks the AndroidX classes, packages the resources
# with aapt and writes Robolectric's config.
set -e
C=target/classes L=target/libs
rm -rf $L target/gen; mkdir -p $C $L target/gen
res= pkgs= i=0
for f in $(echo "$1" | tr : ' '); do
  case $f in
  *.aar) i=$((i+1)); unzip -qo $f -d $L/$i; [ -f $L/$i/classes.jar ] && unzip -qo $L/$i/classes.jar -d $C
    [ -s $L/$i/R.txt ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $L/$i/AndroidManifest.xml)
    v=$L/$i/res/values/values.xml
    [ -f $v ] && sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' $v
    [ -d $L/$i/res ] && res="$res -S $L/$i/res" ;;
  */androidx/*|*/hamcrest/*|*coroutines-test*) unzip -qo $f -d $C ;;
  esac
done
# Android 10's framework, which aapt links against, lacks these two manifest attributes.
sed '/dataExtractionRules\|localeConfig/d' src/main/AndroidManifest.xml > target/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M target/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk -J target/gen \
  --custom-package androidx.core --extra-packages ${pkgs#:}
javac -nowarn -d $C $(find target/gen -name R.java)
mkdir -p $C/com/android/tools
printf 'android_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_resource_apk=%s/target/app.apk\n' \
  $PWD $PWD > $C/com/android/tools/test_config.properties
