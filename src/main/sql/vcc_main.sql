-- VCC main database (vcc_main): the tables and columns read by Five9Users and Tenants.

CREATE TABLE tenant (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  account_fk BIGINT NULL,
  db_name VARCHAR(255) NULL,
  ds_name VARCHAR(255) NULL,
  flags BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE account (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  contact_fk BIGINT NULL
);

CREATE TABLE extents (
  account_fk BIGINT NULL,
  flags BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE partition_domains (
  partition_fk BIGINT NULL,
  domain_fk BIGINT NULL
);

CREATE TABLE domain (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  domain_host_fk BIGINT NULL,
  bkp_domain_host_fk BIGINT NULL
);

CREATE TABLE contact (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  email VARCHAR(255) NULL
);

CREATE TABLE domain_host (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  host_fk BIGINT NULL
);

CREATE TABLE ha_operations (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  ha_operation_type_fk BIGINT NULL,
  timestamp_ms BIGINT NULL
);

CREATE TABLE ha_operation_domains (
  operation_fk BIGINT NULL,
  domain_fk BIGINT NULL
);

CREATE TABLE ha_operation_types (
  ordinal BIGINT NULL,
  name VARCHAR(255) NULL
);

CREATE TABLE host (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  provider_fk BIGINT NULL
);

CREATE TABLE provider (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  data_center_fk BIGINT NULL
);

CREATE TABLE data_source (
  name VARCHAR(255) NULL,
  primary_db_server_fk BIGINT NULL
);

CREATE TABLE primary_db_server (
  db_server_fk BIGINT NULL,
  backup_db_server_fk BIGINT NULL,
  high_availability INT NOT NULL DEFAULT 0
);

-- host and port of a customer database server (Five9TenantData connects to jdbc:mysql://host:port/).
CREATE TABLE db_server (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  host VARCHAR(255) NULL,
  port INT NULL,
  data_center_fk BIGINT NULL
);

CREATE TABLE user_main (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  partition_fk BIGINT NULL,
  name VARCHAR(255) NULL,
  -- HashUtils stored-hash format: "iterations:saltHex:hashHex", PBKDF2WithHmacSHA256 of the
  -- password with that salt and iteration count, hashHex as long as the derived key
  -- (e.g. "1000:<32 hex>:<64 hex>"). The reports database's user_credentials.password_hash
  -- uses the same format.
  password VARCHAR(255) NULL
);

CREATE TABLE user_roles (
  user_fk BIGINT NULL,
  role_fk BIGINT NULL
);

CREATE TABLE role (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL
);
