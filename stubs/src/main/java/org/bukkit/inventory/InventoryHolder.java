// Stand-in for the Minecraft server's (Paper) API, written for this project: what owns an
// inventory; a plug-in marks its menus with its own holder.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
