// Stand-in for the Minecraft server's (Paper) API, written for this project: a stack of one
// material with its display name and lore.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** A copy: changes count once it is set back with setItemMeta. */
    public ItemMeta getItemMeta() {
        return new ItemMeta(meta.getDisplayName() == null ? type.name() : meta.getDisplayName(), meta.getLore());
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }
}
