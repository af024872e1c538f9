/*
 * Plugin entry point that loads the shared config, builds the message and settings managers, may
 * open a MySQL connection, and registers the maintenance command and the two listeners. Other
 * classes reach every manager through the static instance. Startup order matters: the instance is
 * published first, strings are read before the command is built, and settings are read before any
 * listener can ask whether maintenance is on.
 */
package de.gallelio.maintenance;

import de.gallelio.maintenance.command.MaintenanceCommand;
import de.gallelio.maintenance.listener.PingListener;
import de.gallelio.maintenance.listener.ServerConnectListener;
import de.gallelio.maintenance.util.file.FileManager;
import de.gallelio.maintenance.util.manager.SettingsManager;
import de.gallelio.maintenance.util.manager.StringManager;
import de.gallelio.maintenance.util.mysql.SQL;
import de.gallelio.maintenance.util.mysql.SQLConfig;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;

public class MaintenanceSystem extends Plugin {

    /**
     * Assigned at the start of init, so it stays null until onEnable runs.
     */
    private static MaintenanceSystem instance;
    private FileManager fileManager;
    /**
     * Only assigned in connectDB, so it stays null when the config does not enable MySQL.
     */
    private SQL sql;
    private StringManager stringManager;
    private SettingsManager settingsManager;

    @Override
    public void onEnable() {
        init();
        ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§eMaintenance §7by §bexampledev §7was succesfully §aloaded§7!"));
        ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§7Thank you for using this plugin! Troubleshooting: §ehttps://support.example/MaintenanceSystem"));
    }

    @Override
    public void onDisable() {
        ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§eMaintenance §7by §bexampledev §7was succesfully §cunloaded§7!"));
    }

    private void init() {
        // This must come first, because SettingsManager.initSettings calls back through
        // getInstance to connectDB.
        instance = this;

        fileManager = new FileManager("config.yml");
        fileManager.createFile();

        stringManager = new StringManager(fileManager);
        stringManager.initStrings();

        settingsManager = new SettingsManager(fileManager);
        settingsManager.initSettings();

        // This runs last because MaintenanceCommand reads the prefix from the string manager in
        // its field initializer.
        register();
    }

    public void connectDB() {
        SQLConfig sqlcfg = new SQLConfig("plugins//MaintenanceSystem", "mysql.yml");
        sql = new SQL(sqlcfg.readData());
        sql.connect();
    }

    private void register() {
        //Listener
        ProxyServer.getInstance().getPluginManager().registerListener(getInstance(), new PingListener());
        ProxyServer.getInstance().getPluginManager().registerListener(getInstance(), new ServerConnectListener());
        //Commands
        ProxyServer.getInstance().getPluginManager().registerCommand(getInstance(), new MaintenanceCommand("maintenance"));
    }

    public static MaintenanceSystem getInstance() {
        return instance;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public SQL getSql() {
        return sql;
    }

    public StringManager getStringManager() {
        return stringManager;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }
}
