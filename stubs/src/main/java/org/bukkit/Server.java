// Stand-in for the Minecraft server (Paper), written for this project. It loads the plug-in from
// its plugin.yml as a real server does, keeps three worlds, online players, the scheduler, events
// and commands, and offers the players' actions (kill, mine, trade, use, portal, pearl, click) that
// the console and the tests drive. Everything shown is printed and kept in lines.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.papermc.paper.event.player.PlayerTradeEvent;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    /** Every line the server printed: players' screens, the console, the plug-in's log. */
    public final List<String> lines = new ArrayList<>();
    private final File folder;
    private final PrintStream out;
    private final List<World> worlds = List.of(new World("world", World.Environment.NORMAL),
            new World("world_nether", World.Environment.NETHER), new World("world_the_end", World.Environment.THE_END));
    private final Map<String, Player> known = new LinkedHashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    /** folder is the server's folder (plug-ins keep their data in plugins/); out may be null. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public void print(String line) {
        lines.add(line);
        if (out != null) out.println(line);
    }

    /** Reads plugin.yml from the class path, creates its main class and enables it. */
    public JavaPlugin load() throws ReflectiveOperationException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        description.getCommands().forEach((name, keys) -> commands.put(name, new PluginCommand(name, String.valueOf(keys.getOrDefault("usage", "")))));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        print("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        print("Disabling " + description.getName());
        plugin.onDisable();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(World.Environment environment) {
        return worlds.stream().filter(world -> world.getEnvironment() == environment).findFirst().orElseThrow();
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** plugin.yml's default of a declared permission (op, true, false, not op), else null. */
    public String getPermissionDefault(String permission) {
        Map<String, Object> keys = description == null ? null : description.getPermissions().get(permission);
        return keys == null ? null : String.valueOf(keys.getOrDefault("default", "op"));
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayerExact(String name) {
        return online.get(name);
    }

    /** A player joins at the overworld spawn; one who was here before comes back as they were. */
    public Player join(String name) {
        Player player = known.computeIfAbsent(name, key -> new Player(this, key, getWorld(World.Environment.NORMAL).getSpawnLocation()));
        online.put(name, player);
        print(name + " joined the game");
        return player;
    }

    public void quit(String name) {
        Player player = online.remove(name);
        if (player != null) print(name + " left the game");
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Runs a command line (without '/'); a false from the executor sends plugin.yml's usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" +");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        boolean handled = command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(parts, 1, parts.length));
        if (!handled && !command.getUsage().isEmpty()) {
            for (String usage : command.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(usage);
        }
        return handled;
    }

    /** Suggestions for the last argument, which may be empty; null from the plug-in means names. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null || parts.length < 2) return List.of();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        List<String> suggestions = command.getTabCompleter().onTabComplete(sender, command, parts[0], args);
        if (suggestions != null) return suggestions;
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        return online.keySet().stream().filter(name -> name.toLowerCase(Locale.ROOT).startsWith(last)).toList();
    }

    private <T extends Event> T call(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    public void kill(Player killer, EntityType type) {
        call(new EntityDeathEvent(new LivingEntity(type, killer)));
    }

    /** Breaks a block; unless stopped, the drop (if any) is handed out and given to the player. */
    public void mine(Player player, Material block, Material drop, int amount) {
        if (call(new BlockBreakEvent(new Block(block), player)).isCancelled() || drop == null) return;
        List<Item> items = new ArrayList<>(List.of(new Item(new ItemStack(drop, amount))));
        if (!call(new BlockDropItemEvent(player, items)).isCancelled()) items.forEach(item -> player.getInventory().addItem(item.getItemStack()));
    }

    public void trade(Player player) {
        call(new PlayerTradeEvent(player));
    }

    /** Right-clicks a block of the given material while holding the item. */
    public void use(Player player, Material item, Material block) {
        player.getInventory().setItemInMainHand(new ItemStack(item));
        call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, new ItemStack(item), new Block(block)));
    }

    /** Steps through a portal to the Nether or the End; from there it leads back to the overworld. */
    public boolean portal(Player player, World.Environment environment) {
        World target = player.getWorld().getEnvironment() == environment ? getWorld(World.Environment.NORMAL) : getWorld(environment);
        TeleportCause cause = environment == World.Environment.THE_END ? TeleportCause.END_PORTAL : TeleportCause.NETHER_PORTAL;
        return travel(player, call(new PlayerPortalEvent(player, target.getSpawnLocation(), cause)));
    }

    /** Throws an ender pearl that lands in the given world. */
    public boolean pearl(Player player, World.Environment environment) {
        return travel(player, call(new PlayerTeleportEvent(player, getWorld(environment).getSpawnLocation().add(3, 0, 3), TeleportCause.ENDER_PEARL)));
    }

    private boolean travel(Player player, PlayerTeleportEvent event) {
        if (!event.isCancelled()) player.teleport(event.getTo());
        return !event.isCancelled();
    }

    /** Clicks a raw slot of the open menu; unless stopped, the item there is taken out. */
    public void click(Player player, int slot, boolean right) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print("[" + player.getName() + "] has no menu open");
            return;
        }
        Inventory top = view.getTopInventory();
        if (call(new InventoryClickEvent(view, slot, right)).isCancelled() || slot >= top.getSize() || top.getItem(slot) == null) return;
        player.getInventory().addItem(top.getItem(slot));
        player.show("took " + top.getItem(slot).getType() + " out of the menu");
        top.setItem(slot, null);
    }
}
