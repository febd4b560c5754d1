#!/usr/bin/env bash
# Passo generate-sources do Maven: abre as AARs, poe suas classes em target/classes,
# gera o R do app e das bibliotecas com o aapt do Debian e compila os R.
set -euo pipefail
cd "$(dirname "$0")/.."
ALVO=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$ALVO/aar-x" "$ALVO/r"
mkdir -p "$ALVO/aar-x" "$ALVO/r" "$ALVO/classes"
RES_ARGS=()
PACOTES=()
for aar in "$ALVO"/aar/*.aar "$ALVO"/aar-teste/*.aar; do
    [ -f "$aar" ] || continue
    nome=$(basename "$aar" .aar)
    dir="$ALVO/aar-x/$nome"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$ALVO/classes"
    done
    case "$aar" in */aar-teste/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    pacote=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pacote" ] && PACOTES+=("$pacote")
done
EXTRA=$(IFS=:; echo "${PACOTES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$ALVO/r" -F "$ALVO/resources.ap_" --extra-packages "$EXTRA"
javac -nowarn -d "$ALVO/classes" $(find "$ALVO/r" -name '*.java')
