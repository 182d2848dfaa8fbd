#!/bin/bash
# Installs (if missing) and starts MariaDB on 127.0.0.1:3306, then (re)builds the databases edms and dbo
# from schema.sql, procedures.sql and seed.sql beside this script. Run as root: bash src/main/db/setup.sh
set -e
DIR="$(cd "$(dirname "$0")" && pwd)"
CNF=/etc/mysql/mariadb.conf.d/99-edms.cnf
DATA=/var/lib/mysql

mkdir -p /etc/mysql/mariadb.conf.d
cat > "$CNF" <<'CNF'
[mysqld]
bind-address = 127.0.0.1
port = 3306
lower_case_table_names = 1
sql_mode = STRICT_TRANS_TABLES,ERROR_FOR_DIVISION_BY_ZERO,NO_ENGINE_SUBSTITUTION,NO_BACKSLASH_ESCAPES
character-set-server = utf8mb4
collation-server = utf8mb4_general_ci
CNF

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update
  apt-get install -y mariadb-server
fi

answers() { mysqladmin --protocol=socket -uroot status >/dev/null 2>&1; }

# the datadir must have been created with lower_case_table_names=1; a marker records it
if [ ! -f "$DATA/.edms_lctn1" ]; then
  if answers; then mysqladmin -uroot shutdown || true; sleep 2; fi
  if [ -d "$DATA/mysql" ]; then mv "$DATA" "$DATA.old.$(date +%s)"; fi
  mkdir -p "$DATA"; chown mysql:mysql "$DATA"
  mariadb-install-db --user=mysql --datadir="$DATA" >/dev/null
  touch "$DATA/.edms_lctn1"
fi

mkdir -p /run/mysqld; chown mysql:mysql /run/mysqld
if ! answers; then
  (mysqld_safe --user=mysql >/dev/null 2>&1 &)
  for i in $(seq 1 60); do answers && break; sleep 1; done
  answers || { echo "MariaDB did not start" >&2; exit 1; }
fi

mysql -uroot <<'SQL'
DROP DATABASE IF EXISTS edms;
DROP DATABASE IF EXISTS dbo;
CREATE DATABASE edms;
CREATE DATABASE dbo;
CREATE USER IF NOT EXISTS 'edms'@'localhost' IDENTIFIED BY 'edms';
CREATE USER IF NOT EXISTS 'edms'@'127.0.0.1' IDENTIFIED BY 'edms';
GRANT ALL ON *.* TO 'edms'@'localhost';
GRANT ALL ON *.* TO 'edms'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
for f in schema.sql procedures.sql seed.sql; do
  [ -f "$DIR/$f" ] && mysql -uroot edms < "$DIR/$f"
done
# the storage drives that seed.sql names (System_Configuration ActiveDrive, ArchiveDrive, ...) and the folders
# that edms.properties names (Email.Attachment.Temp.Path, Markup.System.Path with its two subfolders)
mkdir -p /tmp/edms/active/temp /tmp/edms/archive /tmp/edms/index /tmp/edms/ocr /tmp/edms/upload /tmp/edms/mail \
  /tmp/edms/markup/OriginalFiles /tmp/edms/markup/MarkupFiles
echo "MariaDB ready on 127.0.0.1:3306, database edms (user edms/edms)"
