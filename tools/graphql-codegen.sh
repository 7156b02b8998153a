#!/usr/bin/env bash
# Generates the fennorix.* GraphQL classes from src/main/graphql/fennorix (schema.graphqls and one
# .graphql document per operation) into target/generated-sources/apollo.
# Usage (Maven runs it in generate-sources): bash tools/graphql-codegen.sh <apollo-compiler class path>
set -euo pipefail
cd "$(dirname "$0")/.."
GQL=src/main/graphql/fennorix
WORK=target/apollo
# apollo-compiler takes the package (fennorix) from the path .../src/main/graphql/fennorix/
IR=$WORK/src/main/graphql/fennorix/operations.json
OUT=target/generated-sources/apollo
[ -x node_modules/.bin/apollo-codegen ] || npm ci --no-audit --no-fund
mkdir -p "$(dirname "$IR")" "$OUT"
node_modules/.bin/apollo-codegen introspect-schema $GQL/schema.graphqls --output $WORK/schema.json
node_modules/.bin/apollo-codegen generate $GQL/*.graphql --schema $WORK/schema.json \
    --target json --add-typename --output "$IR"
java -cp "$1" tools/graphql-codegen.java "$IR" "$OUT"
# The classes already committed under src/main/java (SendMessageMutation, the input types) are
# used as they are: drop their generated copies.
(cd src/main/java && find fennorix -name '*.java') | while read -r f; do rm -f "$OUT/$f"; done
