#!/bin/bash
# Installs and starts MariaDB if needed, then (re)creates the SCIM, vcc_main and tenant_cust
# databases, the hfn user, and loads the schema files from src/main/sql.
set -e
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mysqladmin ping >/dev/null 2>&1; then
  service mariadb start || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld && mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
  mysqladmin ping
fi

mysql <<'SQL'
DROP DATABASE IF EXISTS SCIM;
DROP DATABASE IF EXISTS vcc_main;
DROP DATABASE IF EXISTS tenant_cust;
CREATE DATABASE SCIM CHARACTER SET utf8mb4;
CREATE DATABASE vcc_main CHARACTER SET utf8mb4;
CREATE DATABASE tenant_cust CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'hfn'@'localhost' IDENTIFIED BY 'hfn';
CREATE USER IF NOT EXISTS 'hfn'@'127.0.0.1' IDENTIFIED BY 'hfn';
GRANT ALL ON SCIM.* TO 'hfn'@'localhost', 'hfn'@'127.0.0.1';
GRANT ALL ON vcc_main.* TO 'hfn'@'localhost', 'hfn'@'127.0.0.1';
GRANT ALL ON tenant_cust.* TO 'hfn'@'localhost', 'hfn'@'127.0.0.1';
SQL

if [ -f src/main/sql/reports.sql ]; then mysql SCIM < src/main/sql/reports.sql; fi
if [ -f src/main/sql/vcc_main.sql ]; then mysql vcc_main < src/main/sql/vcc_main.sql; fi
if [ -f src/main/sql/customer.sql ]; then mysql tenant_cust < src/main/sql/customer.sql; fi
