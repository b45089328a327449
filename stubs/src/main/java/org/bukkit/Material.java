// Stand-in for the Minecraft server's (Paper) API, written for this project: the materials that the
// plug-in, its config.yml and its menus name, each with whether it is a block and whether it is an
// item, as in the game.
package org.bukkit;

import java.util.Locale;

public enum Material {
    // Blocks that are also items.
    STONE, COBBLESTONE, DEEPSLATE, COBBLED_DEEPSLATE, GRANITE, DIORITE, ANDESITE, TUFF, DIRT, GRASS_BLOCK,
    OBSIDIAN, NETHERRACK, END_STONE, END_PORTAL_FRAME, IRON_ORE, GOLD_ORE,
    DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, ANCIENT_DEBRIS, CRAFTING_TABLE, CHEST, BARREL, NOTE_BLOCK,
    REPEATER, COMPARATOR, REDSTONE_TORCH, TNT, ANVIL, BARRIER, TARGET, LIME_CONCRETE, RED_CONCRETE,
    GRAY_STAINED_GLASS_PANE, PLAYER_HEAD, ZOMBIE_HEAD, SKELETON_SKULL, CREEPER_HEAD, WITHER_SKELETON_SKULL,
    DRAGON_HEAD,
    // Items that are not blocks.
    DIAMOND(false, true), EMERALD(false, true), IRON_INGOT(false, true), GOLD_INGOT(false, true),
    COAL(false, true), RAW_IRON(false, true), NETHERITE_INGOT(false, true), FLINT_AND_STEEL(false, true),
    FIRE_CHARGE(false, true), ENDER_PEARL(false, true), ENDER_EYE(false, true),
    WRITABLE_BOOK(false, true), PAPER(false, true), ARROW(false, true), CLOCK(false, true), RED_DYE(false, true),
    LIME_DYE(false, true), NAME_TAG(false, true), FIREWORK_ROCKET(false, true), REDSTONE(false, true),
    GLOWSTONE_DUST(false, true), IRON_SWORD(false, true),
    // Blocks with no item form.
    AIR(true, false), WATER(true, false);

    private final boolean block;
    private final boolean item;

    Material() {
        this(true, true);
    }

    Material(boolean block, boolean item) {
        this.block = block;
        this.item = item;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isItem() {
        return item;
    }

    /** Any case, with or without "minecraft:"; spaces and dashes read as '_'. Unknown: null. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
