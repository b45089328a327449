// Stand-in for the Minecraft server's (Paper) API, written for this project: handlers run from
// LOWEST to MONITOR.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
