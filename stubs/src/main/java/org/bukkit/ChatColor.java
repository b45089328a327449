// Stand-in for the Minecraft server's (Paper) API, written for this project: a '§' colour code.
package org.bukkit;

public enum ChatColor {
    DARK_AQUA('3');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }

    /** Removes every '§' colour and format code. */
    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)§[0-9a-fk-orx]", "");
    }
}
