// Stand-in for the Minecraft server's (Paper) API, written for this project: a player known to the
// server, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** The online player, or null. */
    Player getPlayer();
}
