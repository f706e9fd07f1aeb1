#!/usr/bin/env bash
# Starts the app's XMPP server (Debian prosody, config beside this file) in the background and waits for 127.0.0.1:5222.
# Optional arguments: USER PASSWORD -> (re)creates that account on the host "localhost".
set -euo pipefail
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
export PROSODY_TXDS_DIR="${PROSODY_TXDS_DIR:-/tmp/prosody-txds}"
mkdir -p "$PROSODY_TXDS_DIR"
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if ! up; then
	nohup prosody --config "$cfg" -F >>"$PROSODY_TXDS_DIR/console.log" 2>&1 </dev/null &
	for _ in $(seq 100); do up && break; sleep 0.2; done
	up || { echo "prosody did not open port 5222" >&2; tail -20 "$PROSODY_TXDS_DIR"/*.log >&2; exit 1; }
fi
if [ $# -ge 2 ]; then
	prosodyctl --config "$cfg" register "$1" localhost "$2"
fi
