// Stand-in for the Minecraft server's (Paper) API, written for this project: a player steps
// through a Nether or End portal.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    public PlayerPortalEvent(Player player, Location to, TeleportCause cause) {
        super(player, to, cause);
    }
}
