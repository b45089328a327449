// Stand-in for the Minecraft server's (Paper) API, written for this project: a sound a player
// hears.
package org.bukkit;

public enum Sound {
    UI_TOAST_CHALLENGE_COMPLETE
}
