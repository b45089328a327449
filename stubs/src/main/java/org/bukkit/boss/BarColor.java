// Stand-in for the Minecraft server's (Paper) API, written for this project: a boss bar's colour.
package org.bukkit.boss;

public enum BarColor {
    BLUE, PURPLE
}
