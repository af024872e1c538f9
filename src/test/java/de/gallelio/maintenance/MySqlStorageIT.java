/*
 * Runs the plugin with settings.mysql set against a local MariaDB and checks the maintenance table
 * over a JDBC connection of its own. The first test switches maintenance on and off across two
 * runs and compares the rows and the files. The second counts the server statements prepared and
 * closed around one run.
 */
package de.gallelio.maintenance;

import static de.gallelio.maintenance.MaintenanceSystemIT.REFUSED;
import static de.gallelio.maintenance.ProxyRun.file;
import static de.gallelio.maintenance.ProxyRun.load;
import static de.gallelio.maintenance.ProxyRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MySQL storage against the MariaDB that .ci/run starts, with the database and user it creates.
 */
class MySqlStorageIT {

    @TempDir
    Path folder;

    @Test
    void theStateIsKeptInTheMaintenanceTable() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/maintenance", "maintenance", "maintenance")) {
            // Dropping the table makes the plugin create it anew, so rows() sees only what these
            // runs wrote.
            db.createStatement().executeUpdate("DROP TABLE IF EXISTS maintenance");
            Files.writeString(file(folder, "config.yml"), "settings:\n  mysql: true\n");
            // host and port are absent, so the run has to add their defaults, which are checked
            // below.
            Files.writeString(file(folder, "mysql.yml"), "database: maintenance\nuser: maintenance\npassword: maintenance\n");

            String out = run(folder, "join admin maintenance.cmd maintenance.bypass", "player admin maintenance on", "ping", "join guest");

            assertTrue(out.contains("§7You are currently using: §aMySQL"));
            assertTrue(out.contains("(protocol 9999)"));
            assertTrue(out.contains("[guest] " + REFUSED));
            // There is one row holding 1, while config.yml keeps false, since with MySQL the state
            // goes to the table.
            assertEquals(List.of(1), rows(db));
            assertEquals(false, load(folder, "config.yml").get("settings.active"));
            assertEquals("localhost", load(folder, "mysql.yml").get("host"));
            assertEquals(3306, load(folder, "mysql.yml").get("port"));

            out = run(folder, "join admin maintenance.cmd maintenance.bypass", "player admin maintenance off", "join guest");

            assertTrue(out.contains("[admin] " + MaintenanceSystemIT.DEACTIVATED));
            assertTrue(out.contains("[guest] connected"));
            // Still a single row, now 0, so switching off changed that row instead of adding
            // another.
            assertEquals(List.of(0), rows(db));
        }
    }

    @Test
    void everyQueryStatementIsClosed() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/maintenance", "maintenance", "maintenance")) {
            Files.writeString(file(folder, "config.yml"), "settings:\n  mysql: true\n");
            // Server-side statements, so that the server counts each one prepared and closed.
            Files.writeString(file(folder, "mysql.yml"), "database: maintenance?useServerPrepStmts=true\nuser: maintenance\npassword: maintenance\n");
            // These counters are server-wide, so they are read before and after the run and only
            // the difference is compared.
            long prepared = status(db, "Com_stmt_prepare");
            long closed = status(db, "Com_stmt_close");

            run(folder, "ping", "join guest", "ping");

            prepared = status(db, "Com_stmt_prepare") - prepared;
            // At least three statements must have been prepared, so two equal counts of zero
            // cannot pass.
            assertTrue(prepared >= 3);
            // Equal differences mean every statement prepared during the run was also closed.
            assertEquals(prepared, status(db, "Com_stmt_close") - closed);
        }
    }

    private static long status(Connection db, String name) throws Exception {
        PreparedStatement statement = db.prepareStatement("SHOW GLOBAL STATUS LIKE ?");
        statement.setString(1, name);
        ResultSet result = statement.executeQuery();
        result.next();
        // Column 1 of SHOW GLOBAL STATUS is the name and column 2 the value.
        return result.getLong(2);
    }

    private static List<Integer> rows(Connection db) throws Exception {
        List<Integer> rows = new ArrayList<>();
        ResultSet result = db.createStatement().executeQuery("SELECT Active FROM maintenance");
        while (result.next()) {
            rows.add(result.getInt("Active"));
        }
        return rows;
    }
}
