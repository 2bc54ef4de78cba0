/*
 * Creates a new database on a cluster connection and brings it up to date with Flyway migrations
 * read from a filesystem directory. createSchema opens the connection, and prepareSchema issues
 * CREATE DATABASE and then runs executeMigrations. If any migration step throws, the database is
 * dropped again. Migrations run with the connection's catalog switched to the new schema, are
 * tracked in fw_schema_version, and stop at the version named by the server preference unless that
 * is null or "latest". The result is the highest applied version string.
 */
package com.renbelio.adminconsole.flyway;

import com.syratec.db.ODBCAccessFactory;
import com.syratec.db.SingleConnectionDataSource;
import com.renbelio.adminconsole.DBServerPreference;
import com.re.common.ODBCAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.MigrationVersion;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaManager {
    /**
     * MigrationVersion compares version parts numerically, so max picks the newest; for example
     * 1.10 beats 1.9.
     */
    private static final Comparator<MigrationInfo> VERSION_COMPARATOR = Comparator.comparing(MigrationInfo::getVersion);

    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaManager.class);

    private static final String FILESYSTEM_PREFIX = "filesystem:";
    private static final String SCHEMA_NAME_PLACEHOLDER = "__SCHEMA__";

    private static final String SCHEMA_VERSION_TABLE = "fw_schema_version";

    private static final String CREATE_SCHEMA_QUERY =
            "CREATE DATABASE `" + SCHEMA_NAME_PLACEHOLDER + "` DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci";

    private static final String DROP_SCHEMA_QUERY = "DROP DATABASE IF EXISTS `" + SCHEMA_NAME_PLACEHOLDER + "`";

    private final String customerMigrationsLocation;

    private final boolean outOfOrder;

    private final String schemaName;

    private final DBServerPreference dbServerPreference;

    private void createSchema(ODBCAccess odbcAccess) {
        LOGGER.debug("Creating schema {}", schemaName);

        // The schema name is spliced into the SQL text between backticks rather than bound as a
        // parameter, since JDBC cannot bind identifiers.
        odbcAccess.CreatePrepareStatement(CREATE_SCHEMA_QUERY.replace(SCHEMA_NAME_PLACEHOLDER, schemaName));
        int result = odbcAccess.InsertUpdate();

        // Any count of zero or more counts as success; only a negative result aborts.
        if (result >= 0) {
            LOGGER.debug("Created schema {}", schemaName);
        } else {
            throw new IllegalStateException("Failed to create schema: " + schemaName);
        }
    }

    private void dropSchema(ODBCAccess odbcAccess) {
        LOGGER.debug("Deleting schema {}", schemaName);

        odbcAccess.CreatePrepareStatement(DROP_SCHEMA_QUERY.replace(SCHEMA_NAME_PLACEHOLDER, schemaName));
        int result = odbcAccess.InsertUpdate();

        // A failed drop is only left unlogged, so prepareSchema still rethrows the original
        // migration exception.
        if (result >= 0) {
            LOGGER.debug("Deleted schema {}", schemaName);
        }
    }

    private FluentConfiguration createFlywayConfiguration(Connection connection) throws SQLException {
        final FluentConfiguration flywayConfiguration = Flyway.configure();

        flywayConfiguration.locations(FILESYSTEM_PREFIX + customerMigrationsLocation);
        flywayConfiguration.outOfOrder(outOfOrder);

        // The schema list is taken from the current catalog, so setCatalog must run before this
        // method is called.
        flywayConfiguration.schemas(connection.getCatalog());

        final String targetVersion = dbServerPreference.getSchemaVersion();

        // A null value or "latest" in any case leaves Flyway's target unset, so all pending
        // migrations run; any other value, such as "3.1", stops migration at that version.
        if (targetVersion != null && !"latest".equalsIgnoreCase(targetVersion)) {
            flywayConfiguration.target(targetVersion);
        }

        flywayConfiguration.table(SCHEMA_VERSION_TABLE);
        flywayConfiguration.dataSource(new SingleConnectionDataSource(connection));

        return flywayConfiguration;
    }

    private MigrationInfo[] executeMigrations(ODBCAccess odbcAccess) throws Exception {
        return odbcAccess.execute(connection -> {
            LOGGER.debug("Executing schema migrations for schema {}, target version is {}", schemaName,
                    dbServerPreference.getSchemaVersion());

            connection.setCatalog(schemaName);

            // The catalog is read back after switching, so this refuses whenever the connection
            // ends up on the main schema.
            if ("SCIM".equals(connection.getCatalog())) {
                throw new IllegalArgumentException("Main schema can not be updated");
            }

            FluentConfiguration flywayConfiguration = createFlywayConfiguration(connection);
            final Flyway flyway = flywayConfiguration.load();

            int numberOfMigrations = flyway.migrate();

            LOGGER.debug("Applied {} migrations", numberOfMigrations);

            // Returns every applied migration recorded in the table, not only those applied in
            // this run.
            return flyway.info().applied();
        });
    }

    private MigrationInfo[] prepareSchema(final ODBCAccess odbcAccess) throws Exception {
        createSchema(odbcAccess);

        // When the migration fails, the whole schema is dropped again
        try {
            return executeMigrations(odbcAccess);
        } catch (Exception e) {
            // The drop runs on the same connection, and the exception is then rethrown unchanged.
            dropSchema(odbcAccess);

            throw e;
        }
    }

    public String createSchema() throws Exception {
        try (ODBCAccess odbcAccess = ODBCAccessFactory.createSccClusterConnection(dbServerPreference.getClusterId())) {
            final MigrationInfo[] appliedMigrations = prepareSchema(odbcAccess);

            // Example: applied versions 1, 1.1 and 2 give "2"; when nothing was applied, the empty
            // stream yields null.
            return Arrays.stream(appliedMigrations)
                    .max(VERSION_COMPARATOR)
                    .map(MigrationInfo::getVersion)
                    .map(MigrationVersion::getVersion)
                    .orElse(null);
        }
    }

    public SchemaManager(String customerMigrationsLocation, boolean outOfOrder, String schemaName,
            DBServerPreference dbServerPreference) {
        this.customerMigrationsLocation = customerMigrationsLocation;
        this.outOfOrder = outOfOrder;
        this.schemaName = schemaName;
        this.dbServerPreference = dbServerPreference;
    }
}
