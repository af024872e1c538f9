/*
 * Turns mysql.yml into the array that SQL indexes. readData loads the file through a FileManager,
 * adds each key that is absent, saves, then reads all five back as strings. Values already in the
 * file are left as they are, so edits survive every start, and a value of any YAML type becomes
 * its String.valueOf text.
 */
package de.gallelio.maintenance.util.mysql;

import de.gallelio.maintenance.util.file.FileManager;

/**
 * The connection settings in mysql.yml. Absent keys are written with defaults for the admin to fill in.
 */
public class SQLConfig {

    private FileManager fileManager;

    public SQLConfig(String folder, String fileName) {
        this.fileManager = new FileManager(folder, fileName);
    }

    /**
     * Returns host, port, database, user and password, in that order.
     */
    public String[] readData() {
        fileManager.createFile();
        if (fileManager.get("host") == null)
            fileManager.write("host", "localhost");
        if (fileManager.get("port") == null)
            fileManager.write("port", 3306);
        if (fileManager.get("database") == null)
            fileManager.write("database", "maintenance");
        if (fileManager.get("user") == null)
            fileManager.write("user", "root");
        if (fileManager.get("password") == null)
            fileManager.write("password", "");
        fileManager.save();

        return new String[]{String.valueOf(fileManager.get("host")), String.valueOf(fileManager.get("port")),
                String.valueOf(fileManager.get("database")), String.valueOf(fileManager.get("user")),
                String.valueOf(fileManager.get("password"))};
    }
}
