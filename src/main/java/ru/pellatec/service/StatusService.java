/*
 * Reports the application's name and version together with the database product and version. Each
 * ping borrows a connection and closes it with try-with-resources, and a failure to connect
 * surfaces through the dispatcher as a 500.
 */
package ru.pellatec.service;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

public class StatusService {

    private final DataSource dataSource;
    private final String name;
    private final String version;

    public StatusService(DataSource dataSource, String name, String version) {
        this.dataSource = dataSource;
        this.name = name;
        this.version = version;
    }

    public Map<String, String> ping() throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData meta = connection.getMetaData();
            // Map.of throws on null values, so name and version must be non-null.
            return Map.of("name", name, "version", version, "database", meta.getDatabaseProductName() + " " + meta.getDatabaseProductVersion());
        }
    }

}
