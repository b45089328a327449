// Stand-in for the Minecraft server's (Paper) API, written for this project: an event that a
// listener can stop.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
