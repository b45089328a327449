// Stand-in for the Minecraft server's (Paper) API, written for this project: the server console,
// which has every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    /** Every line sent to the console, colour codes removed. */
    public final List<String> seen = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        seen.add(ChatColor.stripColor(message));
        Bukkit.getServer().print("[console] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
