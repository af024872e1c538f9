/*
 * Keeps one YAML file as an in-memory Configuration. createFile loads it, get and write act only
 * on that copy, and save writes the whole copy back over the file. configuration is null until
 * createFile has loaded once, so createFile must be called before the others.
 */
package de.gallelio.maintenance.util.file;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * A YAML file in the plugin folder. Dotted paths such as "settings.active" are nested keys.
 */
public class FileManager {

    private File file;
    private Configuration configuration;

    public FileManager(String fileName) {
        this("plugins/MaintenanceSystem", fileName);
    }

    public FileManager(String folder, String fileName) {
        this.file = new File(folder, fileName);
    }

    /**
     * Creates the folder and an empty file when absent, then loads what the file holds.
     */
    public void createFile() {
        try {
            file.getParentFile().mkdirs();
            // Does nothing when the file already exists, so values saved earlier are kept.
            file.createNewFile();
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Object get(String path) {
        return configuration.get(path);
    }

    public void write(String path, Object value) {
        // Changes memory only; nothing reaches disk before save.
        configuration.set(path, value);
    }

    public void save() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
