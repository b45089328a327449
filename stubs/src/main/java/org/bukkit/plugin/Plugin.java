// Stand-in for the Minecraft server's (Paper) API, written for this project: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
