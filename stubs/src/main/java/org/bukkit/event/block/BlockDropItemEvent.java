// Stand-in for the Minecraft server's (Paper) API, written for this project: the items a block
// broken by a player drops.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockDropItemEvent extends Event implements Cancellable {
    private final Player player;
    private final List<Item> items;

    public BlockDropItemEvent(Player player, List<Item> items) {
        this.player = player;
        this.items = items;
    }

    public Player getPlayer() {
        return player;
    }

    public List<Item> getItems() {
        return items;
    }
}
