// Stand-in for the Minecraft server's (Paper) API, written for this project: an open menu (top)
// above the player's own inventory (bottom).
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public Player getPlayer() {
        return player;
    }
}
