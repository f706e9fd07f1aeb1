-- Local XMPP server for the app (Debian prosody 0.12): c2s on 127.0.0.1:5222, no TLS, SASL PLAIN, no s2s.
-- Data, pid and log go to $PROSODY_TXDS_DIR (set by start.sh), else /tmp/prosody-txds.
local dir = ENV_PROSODY_TXDS_DIR or "/tmp/prosody-txds"

data_path = dir
pidfile = dir .. "/prosody.pid"
log = dir .. "/prosody.log"
certificates = dir -- no certificates: TLS is off
daemonize = false
run_as_root = true -- CI and the start command run as root; mod_posix refuses otherwise

modules_enabled = { "roster", "saslauth", "disco", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs" }

c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

VirtualHost "localhost"
