#!/usr/bin/env bash
# Run by the build in target/: unpacks each AAR that Maven copied into aars/<scope>/ into its own folder, puts the
# classes of its jars on the class path (compile scope into classes/, test scope into test-classes/), then has aapt
# write R.java (generated-sources/r) and the resource apk ($2) from the app's res/ (first, so it wins) and theirs.
# Arguments: the project's folder, the resource apk to write.
set -euo pipefail
basedir=$1
mkdir -p classes test-classes generated-sources/r
res=(); packages=""
for scope in compile test; do
	out=classes; [ $scope = test ] && out=test-classes
	for aar in aars/$scope/*.aar; do
		[ -e "$aar" ] || continue
		dir=$PWD/aars/unpacked/$(basename "$aar" .aar)
		rm -rf "$dir"; mkdir -p "$dir"
		(cd "$dir" && jar xf "$OLDPWD/$aar")
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			if [ -e "$jar" ]; then (cd $out && jar xf "$jar"); fi
		done
		if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
			res+=(-S "$dir/res")
			packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
		fi
	done
done
rm -rf classes/META-INF test-classes/META-INF
aapt package -f -m --auto-add-overlay -M "$basedir/src/main/AndroidManifest.xml" \
	-I /usr/share/android-framework-res/framework-res.apk -S "$basedir/src/main/res" "${res[@]}" \
	-J generated-sources/r --custom-package com.caldelix.ucontrol.library --extra-packages "${packages#:}" -F "$2"
