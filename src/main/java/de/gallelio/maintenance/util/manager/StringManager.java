/*
 * Loads every player-facing message from the shared config into fields, turning each ampersand
 * into the section sign used for colour codes. initStrings must run before the getters are used;
 * until then each getter returns an empty string. setDefaults writes only keys that are missing,
 * so text edited in the config survives restarts. Values are read once, so later file changes need
 * another initStrings call.
 */
package de.gallelio.maintenance.util.manager;

import de.gallelio.maintenance.util.file.FileManager;

public class StringManager {

    /**
     * Every field starts empty, so callers get an empty string rather than null before initStrings
     * runs.
     */
    private String prefix = "";
    private String noPlayer = "";
    private String noPerm = "";
    private String usage = "";

    private String activated = "";
    private String deactivated = "";
    private String alreadyActivated = "";
    private String alreadyDeactivated = "";

    private String kickMessage  = "";
    private String maintenanceJoin = "";
    private String joinMessage = "";

    private String maintenanceMOTD = "";
    private String protocol = "";
    private String playerInfo = "";

    private FileManager fileManager;

    public StringManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public void initStrings() {
        // Creating the file and filling defaults first means each key below has been written
        // before it is read and cast.
        fileManager.createFile();
        setDefaults();

        // replaceAll treats its first argument as a regex, but & has no special meaning there, so
        // every ampersand is replaced, not only those before a colour letter. The prefix also gets
        // a trailing space, so callers can write prefix + message directly. For example, "&8»
        // &eMaintenance&8▐" becomes "§8» §eMaintenance§8▐ ".
        prefix = ((String) fileManager.get("prefix")).replaceAll("&", "§") + " ";
        noPlayer = ((String) fileManager.get("noPlayer")).replaceAll("&", "§");
        noPerm = ((String) fileManager.get("noPerm")).replaceAll("&", "§");
        usage = ((String) fileManager.get("usage")).replaceAll("&", "§");

        activated = ((String) fileManager.get("activated")).replaceAll("&", "§");
        deactivated = ((String) fileManager.get("deactivated")).replaceAll("&", "§");
        alreadyActivated = ((String) fileManager.get("alreadyActivated")).replaceAll("&", "§");
        alreadyDeactivated = ((String) fileManager.get("alreadyDeactivated")).replaceAll("&", "§");

        // Sent to online players without bypass when the command turns maintenance on.
        kickMessage = ((String) fileManager.get("kickMessage")).replaceAll("&", "§");
        // Shown as the disconnect screen when a player without bypass tries to connect during
        // maintenance.
        maintenanceJoin = ((String) fileManager.get("maintenanceJoin")).replaceAll("&", "§");
        // Sent to bypass players on each server connect during maintenance.
        joinMessage = ((String) fileManager.get("joinMessage")).replaceAll("&", "§");

        // These three feed the server list answer: the description, the version name and the hover
        // line.
        maintenanceMOTD = ((String) fileManager.get("maintenanceMOTD")).replaceAll("&", "§");
        protocol = ((String) fileManager.get("protocol")).replaceAll("&", "§");
        playerInfo = ((String) fileManager.get("playerInfo")).replaceAll("&", "§");
    }

    /**
     * Each check writes a default only when the key is absent, and the single save at the end
     * persists all additions at once.
     */
    public void setDefaults() {
        if (fileManager.get("prefix") == null)
            fileManager.write("prefix", "&8» &eMaintenance&8▐");
        if (fileManager.get("noPlayer") == null)
            fileManager.write("noPlayer", "&cCommand can ony be runned by players!");
        if (fileManager.get("usage") == null)
            fileManager.write("usage", "&cUse /maintenance <on/off>");
        if (fileManager.get("noPerm") == null)
            fileManager.write("noPerm", "&cYou don't have the permission to use this command!");

        if (fileManager.get("activated") == null)
            fileManager.write("activated", "&aMaintenance &7was activated!");
        if (fileManager.get("deactivated") == null)
            fileManager.write("deactivated", "&cMaintenance &7was deactivated!");
        if (fileManager.get("alreadyActivated") == null)
            fileManager.write("alreadyActivated", "&cMaintenance &7is already active!");
        if (fileManager.get("alreadyDeactivated") == null)
            fileManager.write("alreadyDeactivated", "&aMaintenance &7is already deactive!");

        // The \n sequences in these defaults are line breaks that split the disconnect screens and
        // the server list description into several lines.
        if (fileManager.get("kickMessage") == null)
            fileManager.write("kickMessage", "&8• &eYourServer&8.&7com \n&cThis server went into maintenance mode!");
        if (fileManager.get("joinMessage") == null)
            fileManager.write("joinMessage", "&4Important! Server is in Maintenancemode! Players cant join!");
        if (fileManager.get("maintenanceJoin") == null)
            fileManager.write("maintenanceJoin", "&8• &eYourServer&8.&7com\n &c \n &7This server is currently in maintenance-mode!\n &b \n &7We are currently trying to fix a few &cbugs&8.\n &7That's why you &ccan't join &7right now!\n &d \n &7Release: &e22&8.&e04&8.&e2020&8▐ &e20 &8: &e00&8!");

        if (fileManager.get("maintenanceMOTD") == null)
            fileManager.write("maintenanceMOTD", "&8     » &eYourServer&8.&7com&8▐ &7We'll be back &asoon&7! \n &7        Release: &e22&8.&e04&8.&e2020&8▐ &e20 &8: &e00&8!");
        if (fileManager.get("protocol") == null)
            fileManager.write("protocol", "&8» &cMaintenancemode!");
        if (fileManager.get("playerInfo") == null)
            fileManager.write("playerInfo", "&cSoon online...");

        // The file is saved even when no key was missing.
        fileManager.save();
    }

    /**
     * Includes the trailing space added in initStrings.
     */
    public String getPrefix() {
        return prefix;
    }

    public String getNoPlayer() {
        return noPlayer;
    }

    public String getNoPerm() {
        return noPerm;
    }

    public String getActivated() {
        return activated;
    }

    public String getDeactivated() {
        return deactivated;
    }

    public String getAlreadyActivated() {
        return alreadyActivated;
    }

    public String getAlreadyDeactivated() {
        return alreadyDeactivated;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public String getMaintenanceJoin() {
        return maintenanceJoin;
    }

    public String getJoinMessage() {
        return joinMessage;
    }

    public String getMaintenanceMOTD() {
        return maintenanceMOTD;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPlayerInfo() {
        return playerInfo;
    }

    public String getUsage() {
        return usage;
    }
}
