// Stand-in for the Minecraft server's (Paper) API, written for this project: an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color AQUA = new Color(0x00FFFF);
    public static final Color PURPLE = new Color(0x800080);
    public static final Color WHITE = new Color(0xFFFFFF);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    @Override
    public String toString() {
        return String.format("#%06X", rgb);
    }
}
