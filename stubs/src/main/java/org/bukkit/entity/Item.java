// Stand-in for the Minecraft server's (Paper) API, written for this project: a dropped item.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(ItemStack stack) {
        super(EntityType.ITEM);
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
