/*
 * Bukkit plugin entry point that gates access to the Nether and the End. On enable it loads
 * config.yml, players.yml and the English and Russian message files. It then builds the condition
 * engine and menus, registers listeners and the gatekeeper command, hooks PlaceholderAPI when
 * present, and starts a repeating boss-bar refresh. isDimensionUnlocked is the central check: it
 * reads bypass permissions, config flags, stored access flags and kill counts, and defers to
 * ConditionEngine when a dimension has custom conditions. players.yml is kept in memory and
 * written either at once or through a single delayed save.
 */
package Tallador.gateKeeper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class GateKeeper extends JavaPlugin {
    private File playersFile;
    private FileConfiguration playersConfig;
    private File messagesFile;
    private FileConfiguration messagesConfig;
    private File russianMessagesFile;
    private FileConfiguration russianMessagesConfig;
    private ConditionEngine conditionEngine;
    /**
     * Non-null only while a delayed players.yml save is scheduled; both save paths reset it, so at
     * most one pending task exists.
     */
    private BukkitTask pendingPlayersSave;
    private SettingsMenu settingsMenu;
    private ProgressMenu progressMenu;
    /**
     * One boss bar per player UUID. A bar is created on the first refresh that has progress to
     * show, and removed when the player has nothing left to show, goes offline, or bars are
     * disabled.
     */
    private final Map<UUID, BossBar> progressBars = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        createPlayersConfig();
        createMessagesConfig();
        // saveDefaultConfig writes the bundled config.yml only when it is absent; copyDefaults
        // plus saveConfig then add any newer default keys to an existing file.
        getConfig().options().copyDefaults(true);
        saveConfig();
        // The engine is both registered as a listener and queried by isDimensionUnlocked and the
        // boss-bar refresh.
        conditionEngine = new ConditionEngine(this);
        settingsMenu = new SettingsMenu(this);
        progressMenu = new ProgressMenu(this);
        getServer().getPluginManager().registerEvents(
                new PortalListener(this), this
        );
        getServer().getPluginManager().registerEvents(conditionEngine, this);
        getServer().getPluginManager().registerEvents(
                new MobKillListener(this), this
        );
        getServer().getPluginManager().registerEvents(settingsMenu, this);
        getServer().getPluginManager().registerEvents(progressMenu, this);
        WorldLockCommand commandExecutor = new WorldLockCommand(this);
        getCommand("gatekeeper").setExecutor(commandExecutor);
        getCommand("gatekeeper").setTabCompleter(commandExecutor);
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new GateKeeperExpansion(this).register();
            getLogger().info("PlaceholderAPI integration enabled.");
        }
        // The first refresh runs after 20 ticks, then every 40 ticks, on the main thread.
        getServer().getScheduler().runTaskTimer(this, this::updateProgressBars, 20L, 40L);
        getLogger().info("GateKeeper successfully enabled!");
    }

    @Override
    public void onDisable() {
        // The queued save is cancelled and the data written synchronously, because scheduled tasks
        // do not run once the plugin is disabled.
        if (pendingPlayersSave != null) {
            pendingPlayersSave.cancel();
        }
        if (playersConfig != null && playersFile != null) {
            savePlayersConfig();
        }
        // Bars are detached from their viewers so none linger after the plugin stops.
        progressBars.values().forEach(BossBar::removeAll);
        progressBars.clear();
    }

    private void createPlayersConfig() {
        playersFile = new File(getDataFolder(), "players.yml");
        // On first run an empty file is created; if creation fails, only a severe log line is
        // written and loading still proceeds from the path.
        if (!playersFile.exists()) {
            playersFile.getParentFile().mkdirs();
            try {
                playersFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create players.yml!");
            }
        }
        playersConfig = YamlConfiguration.loadConfiguration(playersFile);
    }

    private void createMessagesConfig() {
        messagesFile = new File(getDataFolder(), "messages.yml");
        russianMessagesFile = new File(getDataFolder(), "messages_ru.yml");
        // Bundled copies are extracted only when missing, so files the admin has edited are kept.
        if (!messagesFile.exists()) {
            messagesFile.getParentFile().mkdirs();
            saveResource("messages.yml", false);
        }
        if (!russianMessagesFile.exists()) {
            russianMessagesFile.getParentFile().mkdirs();
            saveResource("messages_ru.yml", false);
        }
        messagesConfig = loadMessagesConfig(messagesFile, "messages.yml");
        russianMessagesConfig = loadMessagesConfig(russianMessagesFile, "messages_ru.yml");
    }

    /**
     * Loads the file on disk, then overlays the bundled resource of the same name. Keys missing on
     * disk are written into the loaded config, and the resource is also set as its defaults so
     * that lookups of absent keys fall back to it. A missing resource leaves the disk version
     * unchanged.
     */
    private FileConfiguration loadMessagesConfig(File file, String resourcePath) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        try (InputStream resource = getResource(resourcePath)) {
            if (resource != null) {
                YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(resource, StandardCharsets.UTF_8));
                mergeMissingMessages(defaults, config);
                config.setDefaults(defaults);
                config.options().copyDefaults(true);
            }
        } catch (IOException e) {
            getLogger().warning("Could not load default messages: " + e.getMessage());
        }
        return config;
    }

    /**
     * Recursively copies keys that exist in source but not in target, and never overwrites
     * existing values. Where target holds a plain value and source has a section, that key is
     * skipped whole, so the user's value survives. Example: source a.b=1, a.c=2 and target a.b=5
     * give a.b=5, a.c=2.
     */
    private void mergeMissingMessages(ConfigurationSection source, ConfigurationSection target) {
        for (String key : source.getKeys(false)) {
            if (source.isConfigurationSection(key)) {
                if (target.contains(key) && !target.isConfigurationSection(key)) {
                    continue;
                }
                ConfigurationSection sourceChild = source.getConfigurationSection(key);
                ConfigurationSection targetChild = target.getConfigurationSection(key);
                if (sourceChild != null) {
                    if (targetChild == null) {
                        targetChild = target.createSection(key);
                    }
                    mergeMissingMessages(sourceChild, targetChild);
                }
            } else {
                if (!target.contains(key)) {
                    target.set(key, source.get(key));
                }
            }
        }
    }

    public FileConfiguration getPlayersConfig() {
        return this.playersConfig;
    }

    /**
     * The language is chosen from settings.language on every call, so a language change takes
     * effect on the next lookup without a reload.
     */
    public FileConfiguration getMessagesConfig() {
        return isRussian() ? russianMessagesConfig : messagesConfig;
    }

    /**
     * Any queued save is cancelled first, so the same data is not written twice.
     */
    public void savePlayersConfig() {
        if (pendingPlayersSave != null) {
            pendingPlayersSave.cancel();
            pendingPlayersSave = null;
        }
        try {
            playersConfig.save(playersFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save file players.yml!");
        }
    }

    /**
     * Groups frequent changes into one write: the first call schedules a save 100 ticks later, and
     * further calls made before it runs do nothing.
     */
    public void queuePlayersConfigSave() {
        if (pendingPlayersSave != null) {
            return;
        }
        pendingPlayersSave = getServer().getScheduler().runTaskLater(this, () -> {
            // The field is cleared before saving, so savePlayersConfig finds nothing to cancel.
            pendingPlayersSave = null;
            savePlayersConfig();
        }, 100L);
    }

    public void reloadPlugin() {
        reloadConfig();
        messagesConfig = loadMessagesConfig(messagesFile, "messages.yml");
        russianMessagesConfig = loadMessagesConfig(russianMessagesFile, "messages_ru.yml");
        // players.yml is read again from disk, replacing the in-memory data, including edits not
        // yet written.
        playersConfig = YamlConfiguration.loadConfiguration(playersFile);
        audit("RELOAD", "server", "configuration and messages reloaded");
    }

    public boolean isRussian() {
        // Any value other than RU, in any case, selects English.
        return "RU".equalsIgnoreCase(getConfig().getString("settings.language", "EN"));
    }

    /**
     * settings.progress.mode decides unless it is AUTO, in which case settings.mode decides. The
     * result is upper-cased, so AUTO with mode global gives GLOBAL.
     */
    public String getProgressMode() {
        String mode = getConfig().getString("settings.progress.mode", "AUTO");
        if ("AUTO".equalsIgnoreCase(mode)) {
            mode = getConfig().getString("settings.mode", "INDIVIDUAL");
        }
        return mode.toUpperCase(Locale.ROOT);
    }

    public boolean isGlobalMode() {
        return "GLOBAL".equals(getProgressMode());
    }

    /**
     * In global mode everyone shares one progress node; otherwise progress is stored under the
     * player's UUID.
     */
    public String getProgressPath(Player player, String dimension) {
        if (isGlobalMode()) {
            return "global." + dimension;
        }
        return "players." + player.getUniqueId() + ".progress." + dimension;
    }

    /**
     * The personal count is read from the UUID progress path, falling back to a name-keyed path
     * and then to 0. GLOBAL returns the shared count and BOTH returns the smaller of the two, so
     * personal 5 and global 12 give 5. Any other mode uses the personal count.
     */
    public int getMobKills(Player player, String dimension, String mob) {
        String kill = ".kills." + mob.toUpperCase(Locale.ROOT);
        String personalPath = "players." + player.getUniqueId() + ".progress." + dimension + kill;
        int personal = getPlayersConfig().getInt(personalPath, getPlayersConfig().getInt("players." + player.getName() + "." + dimension + kill, 0));
        int global = getPlayersConfig().getInt("global." + dimension + kill, 0);
        return switch (getProgressMode()) {
            case "GLOBAL" -> global;
            case "BOTH" -> Math.min(personal, global);
            default -> personal;
        };
    }

    /**
     * Checks run in order and the first match wins: bypass permissions (the_end also accepts the
     * .end node), the dimension's enabled flag in config.yml, stored access flags, the shared
     * global unlock, then conditions.
     */
    public boolean isDimensionUnlocked(Player player, String dimension) {
        if (player.hasPermission("gatekeeper.bypass.*") || player.hasPermission("gatekeeper.bypass." + dimension)
                || "the_end".equals(dimension) && player.hasPermission("gatekeeper.bypass.end")) {
            return true;
        }
        String base = "dimensions." + dimension;
        if (getConfig().getBoolean(base + ".enabled", false)) {
            return true;
        }
        // Access may be stored under the UUID or the name, with or without an access node; any
        // true value unlocks.
        if (getPlayersConfig().getBoolean("players." + player.getUniqueId() + ".access." + dimension, false)
                || getPlayersConfig().getBoolean("players." + player.getName() + ".access." + dimension, false)
                || getPlayersConfig().getBoolean("players." + player.getUniqueId() + "." + dimension, false)
                || getPlayersConfig().getBoolean("players." + player.getName() + "." + dimension, false)) {
            return true;
        }
        if (isGlobalMode() && getPlayersConfig().getBoolean("global." + dimension + ".unlocked", false)) {
            return true;
        }
        // Custom conditions replace all of the config-based checks below, though the End may still
        // require the Nether first. The recursion ends because the Nether check never recurses.
        if (conditionEngine.hasCustomConditions(dimension)) {
            if (!conditionEngine.isUnlocked(player, dimension)) {
                return false;
            }
            return !"the_end".equals(dimension)
                    || !"NETHER_THEN_END".equalsIgnoreCase(getConfig().getString("settings.progress.unlock-order", "INDEPENDENT"))
                    || isDimensionUnlocked(player, "nether");
        }
        String conditions = base + ".unlock-conditions";
        List<Boolean> results = new ArrayList<>();
        // The day count comes from the full time of the first normal-environment world, or the
        // player's own world if there is none, divided by 24000 ticks per day. A full time of
        // 50000 gives 2, which meets a requirement of 2.
        long requiredDays = getConfig().getLong(conditions + ".days-passed", 0L);
        if (requiredDays > 0) {
            World world = Bukkit.getWorlds().stream()
                    .filter(w -> w.getEnvironment() == World.Environment.NORMAL)
                    .findFirst().orElse(player.getWorld());
            results.add(world.getFullTime() / 24000L >= requiredDays);
        }
        String itemName = getConfig().getString(conditions + ".required-item", "NONE");
        if (!"NONE".equalsIgnoreCase(itemName)) {
            Material material = Material.matchMaterial(itemName);
            // An unknown material name counts as not met rather than being skipped.
            results.add(material != null && player.getInventory().contains(material));
        }
        String mob = getConfig().getString(conditions + ".mob-type", "NONE");
        int requiredKills = getConfig().getInt(conditions + ".mob-amount", 0);
        if (!"NONE".equalsIgnoreCase(mob) && requiredKills > 0) {
            results.add(getMobKills(player, dimension, mob) >= requiredKills);
        }
        // If no condition is configured, the dimension stays locked.
        if (results.isEmpty()) {
            return false;
        }
        // A per-dimension requirement-mode overrides settings.requirement-mode. Only ALL demands
        // every result; any other value needs just one.
        String requirementMode = getConfig().getString(conditions + ".requirement-mode", getConfig().getString("settings.requirement-mode", "ANY"));
        boolean requirementsMet = "ALL".equalsIgnoreCase(requirementMode) ? results.stream().allMatch(Boolean::booleanValue)
                : results.stream().anyMatch(Boolean::booleanValue);
        // Under NETHER_THEN_END, meeting the End's conditions counts only once the Nether is also
        // unlocked for this player.
        if (requirementsMet && "the_end".equals(dimension)
                && "NETHER_THEN_END".equalsIgnoreCase(getConfig().getString("settings.progress.unlock-order", "INDEPENDENT"))) {
            return isDimensionUnlocked(player, "nether");
        }
        return requirementsMet;
    }

    public int getRequiredKills(String dimension) {
        return getConfig().getInt("dimensions." + dimension + ".unlock-conditions.mob-amount", 0);
    }

    /**
     * Only two display names exist; any dimension other than the_end is shown as the Nether.
     */
    public String displayDimension(String dimension) {
        if (isRussian()) {
            return "the_end".equals(dimension) ? "Энд" : "Незер";
        }
        return "the_end".equals(dimension) ? "The End" : "Nether";
    }

    public ConditionEngine getConditionEngine() {
        return conditionEngine;
    }

    public SettingsMenu getSettingsMenu() {
        return settingsMenu;
    }

    public ProgressMenu getProgressMenu() {
        return progressMenu;
    }

    /**
     * Appends one line per event to logs/audit.log, creating the folders and file as needed.
     * Whitespace runs in actor and action become underscores, and line breaks in detail become
     * spaces, so each entry stays on one line; for example, actor Some Name becomes Some_Name.
     * Write failures are only logged.
     */
    public void audit(String action, String actor, String detail) {
        try {
            File auditFile = new File(getDataFolder(), "logs/audit.log");
            Files.createDirectories(auditFile.toPath().getParent());
            String line = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                    + " actor=" + actor.replaceAll("\\s+", "_")
                    + " action=" + action.replaceAll("\\s+", "_")
                    + " detail=" + detail.replace('\n', ' ').replace('\r', ' ') + System.lineSeparator();
            Files.writeString(auditFile.toPath(), line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            getLogger().warning("Could not write audit log: " + e.getMessage());
        }
    }

    public void announceUnlock(String dimension, Player triggeringPlayer) {
        boolean titleEnabled = getConfig().getBoolean("settings.announcements.title-enabled", true);
        boolean soundEnabled = getConfig().getBoolean("settings.announcements.sound-enabled", true);
        boolean fireworkEnabled = getConfig().getBoolean("settings.announcements.firework-enabled", false);
        boolean global = "GLOBAL".equals(getProgressMode());
        // In GLOBAL progress mode every online player is told; in any other mode only the player
        // who triggered the unlock is.
        Collection<? extends Player> recipients = global ? Bukkit.getOnlinePlayers() : List.of(triggeringPlayer);
        String dimensionName = displayDimension(dimension);
        String title = getMessagesConfig().getString("progression.unlock-title", "Dimension unlocked!").replace("[dimension]", dimensionName);
        String subtitle = getMessagesConfig().getString("progression.unlock-subtitle", "Access to [dimension] is now open.").replace("[dimension]", dimensionName);
        for (Player recipient : recipients) {
            recipient.sendMessage(getMessage("progression.dimension-unlocked").replace("[dimension]", dimensionName));
            if (titleEnabled) {
                // Title timing is in ticks: fade in 10, stay 70, fade out 20.
                recipient.sendTitle(title, subtitle, 10, 70, 20);
            }
            if (soundEnabled) {
                recipient.playSound(recipient.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8F, 1.0F);
            }
        }
        // A single firework spawns one block above the triggering player in every mode; power 0
        // gives the shortest flight.
        if (fireworkEnabled) {
            Location location = triggeringPlayer.getLocation().clone().add(0.0, 1.0, 0.0);
            Firework firework = triggeringPlayer.getWorld().spawn(location, Firework.class);
            FireworkMeta meta = firework.getFireworkMeta();
            meta.setPower(0);
            meta.addEffect(FireworkEffect.builder()
                    .with(FireworkEffect.Type.BALL)
                    .withColor(Color.AQUA, Color.PURPLE)
                    .withFade(Color.WHITE)
                    .build());
            firework.setFireworkMeta(meta);
        }
        audit("UNLOCK", triggeringPlayer.getName(), dimension + " mode=" + getProgressMode());
    }

    /**
     * Runs on the timer set in onEnable. For each online player it picks the first dimension still
     * locked, the Nether before the End. A bar is shown only if the engine has conditions for that
     * dimension; otherwise any existing bar is removed.
     */
    private void updateProgressBars() {
        if (!getConfig().getBoolean("settings.announcements.bossbar-enabled", true)) {
            progressBars.values().forEach(BossBar::removeAll);
            progressBars.clear();
            return;
        }
        Set<UUID> online = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            online.add(player.getUniqueId());
            String dimension = !isDimensionUnlocked(player, "nether") ? "nether" : (!isDimensionUnlocked(player, "the_end") ? "the_end" : null);
            if (dimension == null || conditionEngine.conditions(dimension).isEmpty()) {
                BossBar old = progressBars.remove(player.getUniqueId());
                if (old != null) {
                    old.removeAll();
                }
                continue;
            }
            int percent = conditionEngine.completionPercent(player, dimension);
            String title = getMessagesConfig().getString("progression.bossbar", "Progress: [dimension] [percent]%")
                    .replace("[dimension]", displayDimension(dimension))
                    .replace("[percent]", String.valueOf(percent));
            // Each player's bar is created once; its title and colour are refreshed on every pass
            // because the target dimension can change from the Nether to the End.
            BossBar bar = progressBars.computeIfAbsent(player.getUniqueId(), ignored -> Bukkit.createBossBar(title, "the_end".equals(dimension) ? BarColor.PURPLE : BarColor.BLUE, BarStyle.SOLID, new BarFlag[0]));
            bar.setTitle(title);
            bar.setColor("the_end".equals(dimension) ? BarColor.PURPLE : BarColor.BLUE);
            // The percentage is clamped to the 0 to 1 range the boss bar accepts, so 130 becomes
            // 1.0.
            bar.setProgress(Math.max(0.0, Math.min(1.0, percent / 100.0)));
            if (!bar.getPlayers().contains(player)) {
                bar.addPlayer(player);
            }
        }
        // Removes the bars of players who have gone offline since the last pass.
        progressBars.keySet().removeIf(id -> {
            if (online.contains(id)) {
                return false;
            }
            BossBar bar = progressBars.get(id);
            if (bar != null) {
                bar.removeAll();
            }
            return true;
        });
    }

    /**
     * A missing or empty message returns an empty string without the prefix, so a blank entry
     * never shows as a bare prefix.
     */
    public String getMessage(String path) {
        FileConfiguration activeMessages = getMessagesConfig();
        String prefix = activeMessages.getString("prefix", "");
        String msg = activeMessages.getString(path, "");
        if (msg.isEmpty()) return "";
        return prefix + msg;
    }
}
