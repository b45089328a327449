// Stand-in for the Minecraft server's (Paper) API, written for this project: suggests the last
// argument of a command; null asks the server for online player names.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
