/*
 * Gates connections to backend servers while maintenance is on. Players with the bypass permission
 * get through with a notice, and everyone else is refused and disconnected.
 */
package de.gallelio.maintenance.listener;

import de.gallelio.maintenance.MaintenanceSystem;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ServerConnectListener implements Listener {

    @EventHandler
    public void onConnect(ServerConnectEvent event) {
        if (!MaintenanceSystem.getInstance().getSettingsManager().isActive()) {
            return;
        }

        ProxiedPlayer player = event.getPlayer();

        if (player.hasPermission("maintenance.bypass")) {
            // This explicitly clears any cancellation set earlier, so bypass players get through.
            // The notice is sent on each connect, including server switches.
            event.setCancelled(false);
            player.sendMessage(new TextComponent(MaintenanceSystem.getInstance().getStringManager().getPrefix() + MaintenanceSystem.getInstance().getStringManager().getJoinMessage()));
        } else {
            // The connect is cancelled and the player is removed from the proxy with the
            // configured maintenance screen.
            event.setCancelled(true);
            player.disconnect(new TextComponent(MaintenanceSystem.getInstance().getStringManager().getMaintenanceJoin()));
        }
    }
}
