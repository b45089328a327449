// Stand-in for the Minecraft server's (Paper) API, written for this project: a player's own
// inventory; slot 0 is the hotbar slot held in the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(null, 36, "Inventory");
    }

    /** An empty hand holds AIR. */
    public ItemStack getItemInMainHand() {
        return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
