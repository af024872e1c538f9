/*
 * Handles the maintenance command. Only players holding the command permission may switch
 * maintenance on or off. Turning it on disconnects every online player who lacks the bypass
 * permission, and each reply is a configured message with the prefix in front.
 */
package de.gallelio.maintenance.command;

import de.gallelio.maintenance.MaintenanceSystem;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class MaintenanceCommand extends Command {

    public MaintenanceCommand(String name) {
        super(name);
    }

    /**
     * The prefix is captured once when the command object is built. The string manager must
     * therefore be initialised first, and later prefix changes are not seen by this instance.
     */
    private String prefix = MaintenanceSystem.getInstance().getStringManager().getPrefix();

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Console and other non-player senders are refused before the permission check.
        if (!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(new TextComponent(prefix + MaintenanceSystem.getInstance().getStringManager().getNoPlayer()));
            return;
        }

        ProxiedPlayer player = (ProxiedPlayer) sender;

        if (!player.hasPermission("maintenance.cmd")) {
            player.sendMessage(new TextComponent(prefix + MaintenanceSystem.getInstance().getStringManager().getNoPerm()));
            return;
        }
        // Exactly one argument is accepted; zero arguments, or two or more, print the usage.
        if (args.length != 1) {
            player.sendMessage(new TextComponent(prefix + MaintenanceSystem.getInstance().getStringManager().getUsage()));
            return;
        } else {
            if (args[0].equalsIgnoreCase("on")) {
                // Repeating "on" while maintenance is already active only reports the state and
                // kicks nobody.
                if (MaintenanceSystem.getInstance().getSettingsManager().isActive()) {
                    player.sendMessage(new TextComponent(prefix + MaintenanceSystem.getInstance().getStringManager().getAlreadyActivated()));
                    return;
                }
                MaintenanceSystem.getInstance().getSettingsManager().setActive(true);

                // This kicks everyone who lacks the bypass permission, including the sender if
                // they hold only the command permission.
                for (ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
                    if (!all.hasPermission("maintenance.bypass")) {
                        all.disconnect(new TextComponent(MaintenanceSystem.getInstance().getStringManager().getKickMessage()));
                    }
                }
                player.sendMessage(new TextComponent(prefix + MaintenanceSystem.getInstance().getStringManager().getActivated()));
            } else if (args[0].equalsIgnoreCase("off")) {
                if (!MaintenanceSystem.getInstance().getSettingsManager().isActive()) {
                    player.sendMessage(new TextComponent(prefix + MaintenanceSystem.getInstance().getStringManager().getAlreadyDeactivated()));
                    return;
                }
                // Turning maintenance off kicks nobody; ServerConnectListener simply stops
                // refusing connections.
                MaintenanceSystem.getInstance().getSettingsManager().setActive(false);
                player.sendMessage(new TextComponent(prefix + MaintenanceSystem.getInstance().getStringManager().getDeactivated()));
            } else {
                // Words other than on and off, compared ignoring case, fall through to the usage
                // message.
                player.sendMessage(new TextComponent(prefix + MaintenanceSystem.getInstance().getStringManager().getUsage()));
            }
        }
    }
}
