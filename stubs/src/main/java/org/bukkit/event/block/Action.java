// Stand-in for the Minecraft server's (Paper) API, written for this project: how a player clicked.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
