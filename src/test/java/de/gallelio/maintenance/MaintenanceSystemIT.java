/*
 * Starts the built plugin through ProxyRun and checks what the proxy printed and what config.yml
 * holds after it stops. Each test has a fresh temporary folder and may seed config.yml first.
 * Every run call is a new start, so only what the plugin saved carries over. The constants are
 * exact printed lines with § colour codes, and MySqlStorageIT reuses two of them.
 */
package de.gallelio.maintenance;

import static de.gallelio.maintenance.ProxyRun.file;
import static de.gallelio.maintenance.ProxyRun.load;
import static de.gallelio.maintenance.ProxyRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin with its state in config.yml, run through the built jar on the stand-in proxy.
 */
class MaintenanceSystemIT {

    static final String PREFIX = "§8» §eMaintenance§8▐ ";
    static final String ACTIVATED = PREFIX + "§aMaintenance §7was activated!";
    static final String DEACTIVATED = PREFIX + "§cMaintenance §7was deactivated!";
    /**
     * KICKED is printed for a player removed when maintenance goes on, and REFUSED for one joining
     * while it is on. Their breaks and spaces differ, so each must match to the character.
     */
    static final String KICKED = "disconnected: §8• §eYourServer§8.§7com \n§cThis server went into maintenance mode!";
    static final String REFUSED = "disconnected: §8• §eYourServer§8.§7com\n §c \n §7This server is currently in maintenance-mode!";

    @TempDir
    Path folder;

    @Test
    void startWritesTheDefaultsAndPrintsTheLoadedAndUnloadedLines() throws Exception {
        String out = run(folder);

        assertTrue(out.contains("§7You are currently using: §eConfig"));
        assertTrue(out.contains("§eMaintenance §7by §bexampledev §7was succesfully §aloaded§7!"));
        assertTrue(out.contains("§7Thank you for using this plugin! Troubleshooting: "));
        assertTrue(out.contains("§eMaintenance §7by §bexampledev §7was succesfully §cunloaded§7!"));
        Configuration config = load(folder, "config.yml");
        // The list comparison is ordered, so the keys must come back in exactly this sequence,
        // with settings last.
        assertEquals(List.of("prefix", "noPlayer", "usage", "noPerm", "activated", "deactivated", "alreadyActivated",
                "alreadyDeactivated", "kickMessage", "joinMessage", "maintenanceJoin", "maintenanceMOTD", "protocol",
                "playerInfo", "settings"), List.copyOf(config.getKeys()));
        assertEquals(false, config.get("settings.mysql"));
        assertEquals(false, config.get("settings.active"));
    }

    @Test
    void anEditedMessageIsKeptAndSentWithColourCodes() throws Exception {
        // Seeds noPerm alone; the run must keep it and add the other defaults, as the usage check
        // below shows.
        Files.writeString(file(folder, "config.yml"), "noPerm: '&4No entry &&'\n");

        String out = run(folder, "join guest", "player guest maintenance on");

        // Each & becomes §, both halves of a doubled pair included, behind the prefix.
        assertTrue(out.contains("[guest] " + PREFIX + "§4No entry §§"));
        assertEquals("&4No entry &&", load(folder, "config.yml").get("noPerm"));
        assertEquals("&cUse /maintenance <on/off>", load(folder, "config.yml").get("usage"));
    }

    @Test
    void onKicksEveryoneWithoutBypassAndIsStoredAcrossARestart() throws Exception {
        // guest has no permission, helper only the bypass, admin both, and boss only the command.
        // Admin's "On" switches maintenance on and kicks guest, the next "on" is refused, and
        // "off" switches it back. Then boss joins freely and turns it on again.
        String out = run(folder, "join guest", "join helper maintenance.bypass", "join admin maintenance.cmd maintenance.bypass",
                "player admin maintenance On", "player admin maintenance on",
                "player admin maintenance off", "join boss maintenance.cmd", "player boss maintenance on");

        assertTrue(out.contains("[guest] " + KICKED));
        assertFalse(out.contains("[helper] disconnected"));
        assertTrue(out.contains("[admin] " + ACTIVATED));
        assertTrue(out.contains("[admin] " + PREFIX + "§cMaintenance §7is already active!"));
        // A sender without the bypass is gone before the confirmation.
        assertTrue(out.contains("[boss] " + KICKED));
        assertFalse(out.contains("[boss] " + ACTIVATED));
        // Boss made the last switch, so true is stored and the second run starts in maintenance;
        // its ping carries protocol 9999.
        assertEquals(true, load(folder, "config.yml").get("settings.active"));

        assertTrue(run(folder, "ping").contains("(protocol 9999)"));
    }

    @Test
    void offIsStoredAndLetsPlayersIn() throws Exception {
        Files.writeString(file(folder, "config.yml"), "settings:\n  active: true\n");

        // OFF in capitals switches off, the repeated off is refused, and guest then joins.
        String out = run(folder, "join admin maintenance.cmd maintenance.bypass", "player admin maintenance OFF",
                "player admin maintenance off", "join guest");

        assertTrue(out.contains("[admin] " + DEACTIVATED));
        assertTrue(out.contains("[admin] " + PREFIX + "§aMaintenance §7is already deactive!"));
        assertTrue(out.contains("[guest] connected"));
        assertEquals(false, load(folder, "config.yml").get("settings.active"));
    }

    @Test
    void refusalsLeaveTheStateAlone() throws Exception {
        // A bare console line, then a player without the permission, then admin with no argument,
        // two arguments and an unknown one.
        String out = run(folder, "maintenance on", "join guest", "player guest maintenance on",
                "join admin maintenance.cmd", "player admin maintenance", "player admin maintenance on off", "player admin maintenance an");

        assertTrue(out.contains("\n" + PREFIX + "§cCommand can ony be runned by players!\n"));
        assertTrue(out.contains("[guest] " + PREFIX + "§cYou don't have the permission to use this command!"));
        // Splitting with limit -1 keeps trailing empty parts, so the number of pieces minus one
        // counts the usage lines exactly: three, one for each of admin's bad forms.
        assertEquals(3, out.split("\\[admin] " + PREFIX + "§cUse /maintenance <on/off>", -1).length - 1);
        assertEquals(false, load(folder, "config.yml").get("settings.active"));
    }

    @Test
    void pingWhileActiveShowsMaintenance() throws Exception {
        Files.writeString(file(folder, "config.yml"), "settings:\n  active: true\n");

        // Admin is online, yet the answer below shows 0 players, so the plugin replaces the count
        // as well.
        String out = run(folder, "join admin maintenance.bypass", "ping");

        assertTrue(out.contains("MOTD: §f§8     » §eYourServer§8.§7com§8▐ §7We'll be back §asoon§7! \n"));
        assertTrue(out.contains("Players: 0/100\n"));
        assertTrue(out.contains("Version: §8» §cMaintenancemode! (protocol 9999)\n"));
        assertTrue(out.contains("Hover: §cSoon online...\n"));
    }

    @Test
    void joinWhileActiveLetsOnlyBypassIn() throws Exception {
        Files.writeString(file(folder, "config.yml"), "settings:\n  active: true\n");

        String out = run(folder, "join admin maintenance.bypass", "join guest");

        // The bypass holder gets the warning right before connecting.
        assertTrue(out.contains("[admin] " + PREFIX + "§4Important! Server is in Maintenancemode! Players cant join!\n[admin] connected"));
        assertTrue(out.contains("[guest] " + REFUSED));
        assertFalse(out.contains("[guest] connected"));
    }

    @Test
    void whileInactivePingAndJoinAreLeftAlone() throws Exception {
        String out = run(folder, "join guest", "ping");

        // While maintenance is off, the proxy's own answer passes through whole, with guest
        // counted.
        assertTrue(out.contains("[guest] connected\nMOTD: §fA stand-in proxy\nPlayers: 1/100\nVersion: StandIn 1.21 (protocol 767)\nHover: \n"));
    }
}
