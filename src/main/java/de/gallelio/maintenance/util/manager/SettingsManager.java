/*
 * Holds whether MySQL is used and whether maintenance is active, and answers isActive and
 * setActive from either the config file or a maintenance table. initSettings must run once at
 * startup: it fills missing keys, caches both flags and, in MySQL mode, opens the connection
 * through the main plugin. Callers use isActive on each check, so the state is read fresh every
 * time.
 */
package de.gallelio.maintenance.util.manager;

import de.gallelio.maintenance.MaintenanceSystem;
import de.gallelio.maintenance.util.file.FileManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import net.md_5.bungee.api.ProxyServer;

public class SettingsManager {

    private FileManager fileManager;

    private boolean useMySQL;
    private boolean active;

    public SettingsManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public void initSettings() {
        fileManager.createFile();
        setDefaultSettings();

        // These casts rely on setDefaultSettings having filled missing keys with false; a value
        // that is not a boolean throws ClassCastException.
        useMySQL = (boolean) fileManager.get("settings.mysql");
        active = (boolean) fileManager.get("settings.active");

        if (useMySQL()) {
            MaintenanceSystem.getInstance().connectDB();
            ProxyServer.getInstance().getConsole().sendMessage("§7You are currently using: §aMySQL");
        } else {
            ProxyServer.getInstance().getConsole().sendMessage("§7You are currently using: §eConfig");
        }
    }

    /**
     * Reads the file on every call rather than using the field cached in initSettings.
     */
    public boolean useMySQL() {
        return (boolean) fileManager.get("settings.mysql");
    }

    public boolean isActive() {
        //Config Settings
        if (!useMySQL()) {
            return (boolean) fileManager.get("settings.active");
        }

        //MySQL Settings
        ResultSet rs = MaintenanceSystem.getInstance().getSql().getResult("SELECT * FROM maintenance WHERE Active = ?", Arrays.asList(1));

        // A query failure is reported as inactive, so players are let in. Closing the statement
        // closes its result too.
        try (Statement statement = rs.getStatement()) {
            // Maintenance counts as active when at least one row has Active = 1.
            return rs.next();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setActive(boolean active) {
        //Config Settings
        if (!useMySQL) {
            fileManager.write("settings.active", active);
            fileManager.save();
            return;
        }

        // Rows with either value are removed first, so the table holds a single row after the
        // insert. Turning maintenance off stores Active = 0, which the isActive query does not
        // match.
        MaintenanceSystem.getInstance().getSql().executeUpdate("DELETE FROM maintenance WHERE Active = ? OR Active = ?", Arrays.asList(1, 0));
        int activeInt = 0;
        if (active) activeInt = 1;

        MaintenanceSystem.getInstance().getSql().executeUpdate("INSERT INTO maintenance (Active) VALUES (?)", Arrays.asList(activeInt));
    }

    public void setDefaultSettings() {
        if (fileManager.get("settings.mysql") == null) {
            fileManager.write("settings.mysql", false);
        }
        if (fileManager.get("settings.active") == null) {
            fileManager.write("settings.active", false);
        }
        fileManager.save();
    }
}
