// Stand-in for the Minecraft server's (Paper) API, written for this project: a class whose
// @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
