-- The database that the DB programs read: HSQLDB in Oracle syntax stands in for Oracle.
-- Load it with org.hsqldb.cmdline.SqlTool (the README gives the command); '.;' ends the procedure's block.
DROP PROCEDURE count_services IF EXISTS;
DROP TABLE icbservice IF EXISTS;
CREATE TABLE icbservice (service_id INTEGER PRIMARY KEY, service_type VARCHAR(20) NOT NULL);
INSERT INTO icbservice VALUES (1, 'SMS');
INSERT INTO icbservice VALUES (2, 'MMS');
INSERT INTO icbservice VALUES (3, 'VOICE');
-- the first parameter is OUT: the number of services of the given type
CREATE PROCEDURE count_services(OUT total INTEGER, IN kind VARCHAR(20)) READS SQL DATA
  BEGIN ATOMIC
    SELECT COUNT(*) INTO total FROM icbservice WHERE service_type = kind;
  END
.;
