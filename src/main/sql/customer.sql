-- Per-tenant customer database (tenant_cust): the tables and columns read by Five9TenantData.

CREATE TABLE user_main (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  partition_fk BIGINT NULL,
  name VARCHAR(255) NULL
);

CREATE TABLE tenant (
  id BIGINT AUTO_INCREMENT PRIMARY KEY
);

CREATE TABLE partition_domains (
  partition_fk BIGINT NULL,
  domain_fk BIGINT NULL
);

CREATE TABLE domain (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL
);

-- id is the launch id the VCC portal sends as the password of a click-through sign-in.
CREATE TABLE user_launch (
  id VARCHAR(255) NULL,
  user_fk BIGINT NULL,
  software_name VARCHAR(255) NULL
);
