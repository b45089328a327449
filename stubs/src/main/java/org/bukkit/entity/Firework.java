// Stand-in for the Minecraft server's (Paper) API, written for this project: a firework rocket.
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
    private FireworkMeta meta = new FireworkMeta();

    public Firework() {
        super(EntityType.FIREWORK_ROCKET);
    }

    public FireworkMeta getFireworkMeta() {
        return meta;
    }

    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta;
    }
}
