// Stand-in for the Minecraft server's (Paper) API, written for this project: a player is about to
// be moved, and why.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {
    public enum TeleportCause {
        ENDER_PEARL, NETHER_PORTAL, END_PORTAL
    }

    private final Location to;
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location to, TeleportCause cause) {
        super(player);
        this.to = to;
        this.cause = cause;
    }

    public Location getTo() {
        return to;
    }

    public TeleportCause getCause() {
        return cause;
    }
}
