// Stand-in for the Minecraft server's (Paper) API, written for this project: a player-shaped
// entity that can have a menu open.
package org.bukkit.entity;

public abstract class HumanEntity extends LivingEntity {
    protected HumanEntity() {
        super(EntityType.PLAYER, null);
    }

    public abstract void closeInventory();
}
