// Stand-in for the Minecraft server's (Paper) API, written for this project: a boss bar shown to
// some players; each change they can see is printed for them.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;

    public BossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    public void setTitle(String title) {
        boolean changed = !title.equals(this.title);
        this.title = title;
        if (changed) players.forEach(this::show);
    }

    public void setColor(BarColor color) {
        this.color = color;
    }

    /** The title carries the percent, so only the range is checked here. */
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
    }

    public List<Player> getPlayers() {
        return List.copyOf(players);
    }

    public void addPlayer(Player player) {
        players.add(player);
        show(player);
    }

    public void removeAll() {
        players.forEach(player -> player.show("bossbar removed"));
        players.clear();
    }

    private void show(Player player) {
        player.show("bossbar: " + ChatColor.stripColor(title) + " (" + color + ")");
    }
}
