/*
 * Holds one JDBC connection built from the five settings and runs parameterised statements on it.
 * connect opens the connection and makes sure the maintenance table exists. After that, getResult
 * serves queries and executeUpdate serves changes, and both go through prepare. connect must have
 * succeeded before either is called, since prepare uses the connection field.
 */
package de.gallelio.maintenance.util.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The MySQL connection. The JDBC driver is the proxy's, not the plugin's.
 */
public class SQL {

    private String[] data;
    private Connection connection;

    /**
     * @param data host, port, database, user and password, as SQLConfig.readData() gives them
     */
    public SQL(String[] data) {
        this.data = data;
    }

    /**
     * Opens the connection and creates the maintenance table when it is absent.
     */
    public void connect() {
        try {
            connection = DriverManager.getConnection("jdbc:mysql://" + data[0] + ":" + data[1] + "/" + data[2], data[3], data[4]);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        executeUpdate("CREATE TABLE IF NOT EXISTS maintenance (Active INT)", new ArrayList<>());
    }

    /**
     * The statement stays open with its result until the caller closes it. Null when the query fails.
     */
    public ResultSet getResult(String query, List<Object> params) {
        try {
            return prepare(query, params).executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void executeUpdate(String query, List<Object> params) {
        // Try-with-resources closes the statement as soon as the update has run, unlike getResult.
        try (PreparedStatement statement = prepare(query, params)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private PreparedStatement prepare(String query, List<Object> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(query);
        for (int i = 0; i < params.size(); i++) {
            // JDBC placeholders count from 1, so list element 0 binds the first ? and each later
            // element the next one in order.
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }
}
