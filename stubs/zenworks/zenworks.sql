-- Stand-in for the ZENworks database that the zen10 contexts read (zen10.enabled=true):
-- a local MariaDB database "zenworks" holding the tables of the zen mappings
-- (net.belsavia.ehelpdesk.domain.zen) and a few devices.
-- Load it with: mysql -h 127.0.0.1 -u root < stubs/zenworks/zenworks.sql
CREATE DATABASE IF NOT EXISTS zenworks;
USE zenworks;

CREATE TABLE IF NOT EXISTS Device (
    zuid binary(16) not null,
    name varchar(255),
    primary key (zuid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS Workstation (
    id binary(16) not null,
    name varchar(255),
    primaryUser varchar(255),
    primary key (id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS UserPrimaryDeviceInformation (
    id binary(16) not null,
    deviceZuid binary(16),
    userZuid binary(16),
    primary key (id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS ZenSystemSetting (
    id binary(16) not null,
    name varchar(255),
    value varchar(4000),
    primary key (id)
) ENGINE=InnoDB;

INSERT IGNORE INTO Device (zuid, name) VALUES
    (UNHEX('0A1B2C3D4E5F60718293A4B5C6D7E801'), 'WS-FRONTDESK-01'),
    (UNHEX('0A1B2C3D4E5F60718293A4B5C6D7E802'), 'WS-ACCOUNTING-02'),
    (UNHEX('0A1B2C3D4E5F60718293A4B5C6D7E803'), 'LT-SUPPORT-03');
