#!/bin/bash
# Installs Firebird 3 from Debian when missing, starts it, creates database alias rpi from
# src/main/resources/db/rpi-schema.sql and the users the code names. Run as root; rerunning is
# safe; --fresh drops and recreates the database.
set -e
cd "$(dirname "$0")/.."
ETC=/etc/firebird/3.0 DB=/var/lib/firebird/3.0/data/rpi.fdb
export DEBIAN_FRONTEND=noninteractive
if [ ! -x /usr/sbin/fbguard ] || ! command -v isql-fb >/dev/null; then
  apt-get install -y -q firebird3.0-server </dev/null || { apt-get update -q && apt-get install -y -q firebird3.0-server </dev/null; }
fi
install -d -o firebird -g firebird -m 770 /tmp/firebird
pidof /usr/sbin/fbguard >/dev/null || /etc/init.d/firebird3.0 start
for i in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 0.5; done
(exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null || { echo "Firebird does not answer on port 3050" >&2; exit 1; }
. $ETC/SYSDBA.password
export ISC_USER ISC_PASSWORD
sql() { isql-fb -q -b "$@"; }
grep -q '^rpi *=' $ETC/databases.conf || echo "rpi = $DB" >> $ETC/databases.conf
if [ "$1" = --fresh ] && [ -f $DB ]; then
  gfix -shut single -force 0 localhost:rpi
  echo 'DROP DATABASE;' | sql localhost:rpi
fi
if [ ! -f $DB ]; then
  echo "CREATE DATABASE 'localhost:rpi' DEFAULT CHARACTER SET ISO8859_1;" | sql
  sql -i src/main/resources/db/rpi-schema.sql localhost:rpi || { echo 'DROP DATABASE;' | sql localhost:rpi; exit 1; }
fi
sql localhost:rpi <<'EOF'
CREATE OR ALTER USER DB_USER PASSWORD 'DB_PASSWORD' USING PLUGIN Srp;
CREATE OR ALTER USER ZENDETIX PASSWORD 'DB_PASSWORD' USING PLUGIN Srp;
CREATE OR ALTER USER E1 PASSWORD 'EXPERT_PASSWORD' USING PLUGIN Srp;
COMMIT;
EOF
echo "Firebird database rpi ready at localhost:rpi"
