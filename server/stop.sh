#!/usr/bin/env bash
# Stops what server/start.sh started.
cd "$(dirname "$0")"
DATA="$PWD/.data"
[ -f "$DATA/parse.pid" ] && kill "$(cat "$DATA/parse.pid")" 2>/dev/null
rm -f "$DATA/parse.pid"
PG_BIN=$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)
PG_DIR=/tmp/bbc-lessons-pg
[ -f "$PG_DIR/data/postmaster.pid" ] && runuser -u postgres -- "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -m fast stop
exit 0
