// Stand-in for the Minecraft server's (Paper) API, written for this project: runs a command; false
// makes the server send the command's usage.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
