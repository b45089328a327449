// Stand-in for the Minecraft server's (Paper) API, written for this project: anything in a world.
package org.bukkit.entity;

public class Entity {
    private final EntityType type;

    public Entity(EntityType type) {
        this.type = type;
    }

    public EntityType getType() {
        return type;
    }
}
