// Stand-in for the Minecraft server's (Paper) API, written for this project: a player on the
// stand-in server. What the player is shown (chat, titles, sounds, menus, boss bars, teleports) is
// kept in seen and printed by the server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    /** Every line the player was shown, colour codes removed. */
    public final List<String> seen = new ArrayList<>();
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    private boolean op;
    private Location location;
    private InventoryView openView;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        // The UUID an offline-mode server gives this name, so it stays the same across restarts.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    /** Prints a line as this player sees it. */
    public void show(String line) {
        seen.add(line);
        server.print("[" + name + "] " + line);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayerExact(name) == this ? this : null;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /** Granted permissions first, then plugin.yml's default; an undeclared one follows op. */
    @Override
    public boolean hasPermission(String permission) {
        if (permissions.contains(permission)) return true;
        String declared = server.getPermissionDefault(permission);
        if (declared == null || "op".equalsIgnoreCase(declared)) return op;
        return "not op".equalsIgnoreCase(declared) ? !op : "true".equalsIgnoreCase(declared);
    }

    @Override
    public void sendMessage(String message) {
        show(ChatColor.stripColor(message));
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + ChatColor.stripColor(title) + " / " + ChatColor.stripColor(subtitle));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound: " + sound);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        show("teleported to " + to);
        return true;
    }

    /** No bed or respawn anchor is ever set on the stand-in server. */
    public Location getRespawnLocation() {
        return null;
    }

    public int getStatistic(Statistic statistic) {
        return statistics.getOrDefault(statistic, 0);
    }

    public void setStatistic(Statistic statistic, int value) {
        statistics.put(statistic, value);
    }

    /** Opens a menu and prints it slot by slot: name, then lore. */
    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory, this);
        show("menu: " + ChatColor.stripColor(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            StringBuilder line = new StringBuilder("  " + slot + ": " + item.getItemMeta().getDisplayName());
            for (String lore : item.getItemMeta().getLore()) line.append(" | ").append(lore);
            show(ChatColor.stripColor(line.toString()));
        }
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView != null) show("menu closed");
        openView = null;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /** Chat components; a click action is shown with what it pastes or runs. */
        public void sendMessage(BaseComponent... components) {
            for (BaseComponent component : components) {
                String click = component.getClickEvent() == null ? "" : "  [click: " + component.getClickEvent().getValue() + "]";
                show(ChatColor.stripColor(component.toLegacyText()) + click);
            }
        }
    }
}
