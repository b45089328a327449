// Stand-in for the Minecraft server's (Paper) API, written for this project: the kinds of entity
// that the plug-in, its config.yml and its menus name.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, FIREWORK_ROCKET,
    ZOMBIE, HUSK, DROWNED, SKELETON, STRAY, CREEPER, SPIDER, CAVE_SPIDER, ENDERMAN, WITCH, SLIME, PHANTOM,
    BLAZE, GHAST, MAGMA_CUBE, PIGLIN, WITHER_SKELETON, WARDEN, ENDER_DRAGON, WITHER,
    COW, SHEEP, PIG, CHICKEN, RABBIT, HORSE
}
