// Stand-in for the Minecraft server's (Paper) API, written for this project: a player statistic;
// PLAY_ONE_MINUTE counts ticks played.
package org.bukkit;

public enum Statistic {
    PLAY_ONE_MINUTE
}
