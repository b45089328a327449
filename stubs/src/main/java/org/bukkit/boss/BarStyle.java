// Stand-in for the Minecraft server's (Paper) API, written for this project: a boss bar's style.
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
