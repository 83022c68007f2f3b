#!/usr/bin/env bash
# Starts PostgreSQL and parse-server on 127.0.0.1 with the ids the app reads from its string
# resources (parse_app_id, parse_client_key, parse_server_url). Stop both with server/stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
DATA="$PWD/.data"
# PostgreSQL's files live where the postgres user can reach them whatever folder holds the clone.
PG_DIR=/tmp/bbc-lessons-pg
PG_BIN=$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)
PG_PORT=5433
export APP_ID=bbc-lessons CLIENT_KEY=bbc-client-key MASTER_KEY=bbc-master-key

[ -d node_modules/parse-server ] || npm install --no-audit --no-fund --loglevel=error
mkdir -p "$DATA" "$PG_DIR"
chown postgres "$PG_DIR"
if [ ! -f "$PG_DIR/data/PG_VERSION" ]; then
    runuser -u postgres -- "$PG_BIN/initdb" -D "$PG_DIR/data" -U postgres -A trust > "$DATA/initdb.log"
fi
runuser -u postgres -- "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -l "$PG_DIR/pg.log" -w \
    -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -k $PG_DIR" start
runuser -u postgres -- "$PG_BIN/psql" -h 127.0.0.1 -p $PG_PORT -U postgres -tc \
    "SELECT 1 FROM pg_database WHERE datname = 'parse'" | grep -q 1 \
    || runuser -u postgres -- "$PG_BIN/createdb" -h 127.0.0.1 -p $PG_PORT -U postgres parse

nohup node_modules/.bin/parse-server --appId "$APP_ID" --masterKey "$MASTER_KEY" --clientKey "$CLIENT_KEY" \
    --databaseURI "postgres://postgres@127.0.0.1:$PG_PORT/parse" \
    --serverURL http://127.0.0.1:1337/parse --port 1337 --host 127.0.0.1 > "$DATA/parse.log" 2>&1 &
echo $! > "$DATA/parse.pid"
for i in $(seq 60); do
    curl -sf http://127.0.0.1:1337/parse/health > /dev/null && { echo "parse-server ready on http://127.0.0.1:1337/parse"; exit 0; }
    sleep 1
done
echo "parse-server did not start; see $DATA/parse.log" >&2
exit 1
