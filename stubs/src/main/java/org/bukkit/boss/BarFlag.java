// Stand-in for the Minecraft server's (Paper) API, written for this project: extra boss bar
// effects; the plug-in sets none.
package org.bukkit.boss;

public enum BarFlag {
}
