/*
 * While maintenance is on, this rewrites the server list ping answer. It replaces the message of
 * the day, shows zero players online, swaps the version name for the configured text and puts one
 * configured line in the player hover list.
 */
package de.gallelio.maintenance.listener;

import de.gallelio.maintenance.MaintenanceSystem;

import java.util.UUID;

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PingListener implements Listener {

    @EventHandler
    public void onPing(ProxyPingEvent event) {
        if(!MaintenanceSystem.getInstance().getSettingsManager().isActive()) {
            return;
        }

        ServerPing ping = event.getResponse();
        ServerPing.Players players = ping.getPlayers();
        ServerPing.Protocol protocol = ping.getVersion();

        //set motd
        ping.setDescription(MaintenanceSystem.getInstance().getStringManager().getMaintenanceMOTD());
        //online players to zero
        players.setOnline(0);
        //set protocol name
        protocol.setName(MaintenanceSystem.getInstance().getStringManager().getProtocol());
        // The protocol number is changed together with the version name; this value is fixed in
        // code and not read from the config.
        protocol.setProtocol(9999);
        //set hover
        players.setSample(new ServerPing.PlayerInfo[]{new ServerPing.PlayerInfo(MaintenanceSystem.getInstance().getStringManager().getPlayerInfo(), UUID.randomUUID())});
    }
}
