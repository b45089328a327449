/*
 * Implements the plugin's main command, sending each subcommand to its own branch: reload,
 * settings menu, progress menu, manual lock or unlock of a player's Nether or End access, access
 * status, and adding or editing unlock conditions. Access changes are written to the plugin's
 * players config and saved right away, and each change is audited. Condition commands are checked
 * in full first, then turned into a canonical rule map by buildCondition, passed to the plugin's
 * condition engine, and saved with the main config. Any error found on the condition path goes
 * through conditionError, which can translate the reason into Russian.
 */
package Tallador.gateKeeper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Serves as both executor and tab completer, so the argument positions used by
 * handleConditionCommand must match the positions onTabComplete suggests for.
 */
public class WorldLockCommand implements CommandExecutor, TabCompleter {
    /**
     * Shared plugin instance, the only route to configs, messages, menus, auditing and the
     * condition engine.
     */
    private final GateKeeper plugin;

    public WorldLockCommand(GateKeeper plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(plugin.getMessage("commands.usage"));
            return true;
        }
        // Only the subcommand is lowercased; later arguments keep their case unless a branch
        // lowercases them.
        String subCommand = args[0].toLowerCase();
        if (subCommand.equals("reload")) {
            if (!sender.hasPermission("gatekeeper.admin")) {
                sender.sendMessage(plugin.getMessage("commands.no-permission"));
                return true;
            }
            plugin.reloadPlugin();
            sender.sendMessage(plugin.getMessage("commands.reload-success"));
            return true;
        }
        if (subCommand.equals("settings")) {
            if (!sender.hasPermission("gatekeeper.admin")) {
                sender.sendMessage(plugin.getMessage("commands.no-permission"));
                return true;
            }
            if (sender instanceof Player player) {
                plugin.getSettingsMenu().open(player);
                return true;
            }
            sender.sendMessage(plugin.getMessage("commands.player-only"));
            return true;
        }
        if (subCommand.equals("progress") || subCommand.equals("goals")) {
            if (sender instanceof Player player) {
                plugin.getProgressMenu().open(player);
                return true;
            }
            sender.sendMessage(plugin.getMessage("commands.player-only"));
            return true;
        }
        // Condition and rule commands do their own permission check in handleConditionCommand.
        if (subCommand.equals("condition") || subCommand.equals("rule")) return handleConditionCommand(sender, args);
        if (subCommand.equals("unlock") || subCommand.equals("lock")) {
            if (!sender.hasPermission("gatekeeper.admin")) {
                sender.sendMessage(plugin.getMessage("commands.no-permission"));
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(plugin.getMessage("commands.admin-usage").replace("[subcommand]", subCommand));
                return true;
            }
            String targetName = args[1];
            String dimension = args[2].toLowerCase();
            // Unlike the condition path, this branch does not accept the alias "end", so only the
            // exact names nether and the_end pass.
            if (!dimension.equals("nether") && !dimension.equals("the_end")) {
                sender.sendMessage(plugin.getMessage("commands.invalid-dimension"));
                return true;
            }
            boolean setUnlock = subCommand.equals("unlock");
            Player target = Bukkit.getPlayerExact(targetName);
            // An online player is keyed by UUID and anyone else by the typed name. Locking an
            // offline player therefore writes under the name path, not the UUID path of a later
            // login.
            String targetKey = target == null ? targetName : target.getUniqueId().toString();

            // Stores an explicit true or false, so a lock is recorded as a value rather than by
            // removing the key.
            String statusPath = "players." + targetKey + ".access." + dimension;
            plugin.getPlayersConfig().set(statusPath, setUnlock);

            // Locking also clears the legacy per-dimension flag, kept under the player's own name.
            if (!setUnlock) {
                plugin.getPlayersConfig().set("players." + (target == null ? targetName : target.getName()) + "." + dimension, false);
            }
            // Saves before auditing and messaging, so the change is on disk even if sending a
            // message fails.
            plugin.savePlayersConfig();
            plugin.audit(setUnlock ? "MANUAL_UNLOCK" : "MANUAL_LOCK", sender.getName(), targetName + "/" + dimension);

            // The built-in fallbacks are used only when the messages config has no status labels.
            String statusStr = setUnlock ? plugin.getMessagesConfig().getString("status.unlocked", "UNLOCKED") : plugin.getMessagesConfig().getString("status.locked", "LOCKED");
            sender.sendMessage(plugin.getMessage("commands.access-changed").replace("[dimension]", plugin.displayDimension(dimension)).replace("[target]", targetName).replace("[status]", statusStr));
            // Only an online target gets a notice; an offline target's change is silent.
            if (target != null) {
                String notificationKey = setUnlock ? "commands.target-notification-unlock" : "commands.target-notification-lock";
                target.sendMessage(plugin.getMessage(notificationKey).replace("[dimension]", plugin.displayDimension(dimension)));
            }
            return true;
        }
        if (subCommand.equals("status")) {
            // Console needs a target name, since its own name is not a player to look up.
            if (args.length == 1 && !(sender instanceof Player)) {
                sender.sendMessage(plugin.getMessage("commands.admin-usage").replace("[subcommand]", "status"));
                return true;
            }
            String targetName = args.length > 1 ? args[1] : sender.getName();
            if (args.length > 1 && !sender.hasPermission("gatekeeper.status.others")) {
                sender.sendMessage(plugin.getMessage("commands.status-others-no-perm"));
                return true;
            }
            // Both lookups use exact, case-sensitive names, so a name typed in the wrong case
            // counts as offline.
            Player targetPlayer = Bukkit.getPlayerExact(targetName);
            String targetKey = targetPlayer == null ? targetName : targetPlayer.getUniqueId().toString();
            // Online players are resolved by the plugin. Offline ones read access.<dimension>
            // first, fall back to the legacy flag under the same key, and default to locked.
            boolean netherUnlocked = targetPlayer != null ? plugin.isDimensionUnlocked(targetPlayer, "nether") : plugin.getPlayersConfig().getBoolean("players." + targetKey + ".access.nether", plugin.getPlayersConfig().getBoolean("players." + targetKey + ".nether", false));
            boolean endUnlocked = targetPlayer != null ? plugin.isDimensionUnlocked(targetPlayer, "the_end") : plugin.getPlayersConfig().getBoolean("players." + targetKey + ".access.the_end", plugin.getPlayersConfig().getBoolean("players." + targetKey + ".the_end", false));
            // These labels default to empty, unlike the UNLOCKED and LOCKED fallbacks used by lock
            // and unlock.
            String unlockedLabel = plugin.getMessagesConfig().getString("status.unlocked", "");
            String lockedLabel = plugin.getMessagesConfig().getString("status.locked", "");
            sender.sendMessage(plugin.getMessage("status.header").replace("[target]", targetName));
            sender.sendMessage(plugin.getMessage("status.nether") + (netherUnlocked ? unlockedLabel : lockedLabel));
            sender.sendMessage(plugin.getMessage("status.end") + (endUnlocked ? unlockedLabel : lockedLabel));
            return true;
        }
        // Returning false for an unknown subcommand makes Bukkit show the command's usage text.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first-word list is not filtered by what has been typed.
        if (args.length == 1)
            return Arrays.asList("reload", "unlock", "lock", "status", "progress", "settings", "condition");
        // Positions mirror handleConditionCommand. For add they are dimension, type, id, amount;
        // for set they are dimension, id, type, amount. Properties follow from the seventh
        // argument on.
        if (args[0].equalsIgnoreCase("condition") || args[0].equalsIgnoreCase("rule")) {
            if (args.length <= 1) return new ArrayList<>();
            String action = args[1].toLowerCase(Locale.ROOT);
            if (args.length == 2) return matching(List.of("add", "set"), args[1]);
            if (args.length == 3) return matching(List.of("nether", "the_end"), args[2]);
            if (args.length == 4) {
                if ("add".equals(action)) return matching(ruleTypes(), args[3]);
                if ("set".equals(action)) {
                    String dimension = normalizeDimension(args[2]);
                    if (!validDimension(dimension)) return List.of();
                    // Offers the IDs of the existing conditions in that dimension, since set must
                    // name a rule that already exists.
                    return matching(plugin.getConditionEngine().conditions(dimension).stream().map(rule -> String.valueOf(rule.get("id"))).toList(), args[3]);
                }
            }
            if (args.length == 5 && "set".equals(action)) return matching(ruleTypes(), args[4]);
            // For add, the fifth position is a new ID, so only an example name is offered.
            if (args.length == 5 && "add".equals(action)) return List.of("my_rule");
            if (args.length == 6) return List.of("1", "10", "25", "100", "1000");
            if (args.length >= 7) {
                // Picks the rule type from its position for the chosen action so that only that
                // type's property keys are offered.
                String type = "add".equals(action) ? args[3].toLowerCase(Locale.ROOT) : args.length >= 5 ? args[4].toLowerCase(Locale.ROOT) : "";
                return matching(propertyOptions(type), args[args.length - 1]);
            }
            return List.of();
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("unlock") || args[0].equalsIgnoreCase("lock") || args[0].equalsIgnoreCase("status")))
            return null;
        if (args.length == 3 && (args[0].equalsIgnoreCase("unlock") || args[0].equalsIgnoreCase("lock")))
            return Arrays.asList("nether", "the_end");
        return new ArrayList<>();
    }

    /**
     * Checks are made in a fixed order: permission, action, argument count, dimension, ID, type,
     * amount, properties, parent, ID existence, then building the rule. Nothing is changed until
     * all of them pass. Every path returns true so Bukkit never adds its own usage text.
     */
    private boolean handleConditionCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("gatekeeper.admin")) {
            sender.sendMessage(plugin.getMessage("commands.no-permission"));
            return true;
        }
        if (args.length < 2 || !(args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("set"))) {
            sender.sendMessage(plugin.getMessage("commands.condition-usage"));
            return true;
        }
        boolean adding = args[1].equalsIgnoreCase("add");
        int dimensionIndex = 2;
        int idIndex = adding ? 4 : 3;
        int typeIndex = adding ? 3 : 4;
        int amountIndex = 5;
        // At least six arguments are needed. For example, "condition add nether mob_kills zombies
        // 50" gives dimension nether, type mob_kills, ID zombies and amount 50.
        if (args.length <= amountIndex) {
            sender.sendMessage(plugin.getMessage("commands.condition-usage"));
            return true;
        }
        String dimension = normalizeDimension(args[dimensionIndex]);
        if (!validDimension(dimension)) return conditionError(sender, "Use nether or the_end.");
        String id = args[idIndex].toLowerCase(Locale.ROOT);
        // The ID is lowercased before the regex check, so "Zombies" becomes "zombies" and passes.
        if (!id.matches("[a-z0-9_-]{1,40}"))
            return conditionError(sender, "Rule ID must use 1-40 letters, numbers, _ or -.");
        String type = args[typeIndex].toLowerCase(Locale.ROOT);
        if (!ruleTypes().contains(type)) return conditionError(sender, "Unknown rule type: " + type);
        int amount;
        try {
            // Values outside int range, such as 2147483648, fail parsing and report the
            // positive-number error. "-5" parses and is then rejected by the at-least-1 check.
            amount = Integer.parseInt(args[amountIndex]);
        } catch (NumberFormatException ex) {
            return conditionError(sender, "Amount must be a positive whole number.");
        }
        if (amount < 1) return conditionError(sender, "Amount must be at least 1.");
        Map<String, String> properties = new LinkedHashMap<>();
        for (int i = 6; i < args.length; i++) {
            int separator = args[i].indexOf('=');
            // A separator at -1 means there is no '=', and at 0 means the key is empty. A
            // separator at the last index means the value is empty. Only the first '=' splits, so
            // the value may hold more of them.
            if (separator < 1 || separator == args[i].length() - 1)
                return conditionError(sender, "Properties must use key=value, for example material=DIRT.");
            String key = args[i].substring(0, separator).toLowerCase(Locale.ROOT);
            String value = args[i].substring(separator + 1);
            // Keys are compared after lowercasing, so "Material=DIRT material=STONE" is reported
            // as a repeated property.
            if (properties.putIfAbsent(key, value) != null)
                return conditionError(sender, "Property repeated: " + key);
        }
        Set<String> allowed = allowedProperties(type, adding);
        for (String key : properties.keySet())
            if (!allowed.contains(key))
                return conditionError(sender, "Property '" + key + "' does not apply to " + type + ".");
        // parent is removed here so it is never stored in the rule map itself.
        String parent = properties.remove("parent");
        if (parent != null && (!adding || !plugin.getConditionEngine().hasGroupId(dimension, parent)))
            return conditionError(sender, "Parent must be an existing group ID; parent= is only allowed when adding.");
        // The match is case-insensitive on the stored ID. It is looked up before the add check
        // because an edit needs the old rule to merge with.
        Map<?, ?> existing = plugin.getConditionEngine().conditions(dimension).stream().filter(rule -> id.equalsIgnoreCase(String.valueOf(rule.get("id")))).findFirst().orElse(null);
        if (adding) {
            // hasNodeId is used because a new rule's ID may not clash with a group ID either.
            if (plugin.getConditionEngine().hasNodeId(dimension, id))
                return conditionError(sender, "A rule or group with this ID already exists.");
        } else if (existing == null)
            return conditionError(sender, "No condition with ID '" + id + "' exists in " + dimension + ".");
        Map<String, Object> next;
        try {
            next = buildCondition(id, type, amount, properties, existing);
        } catch (RuntimeException ex) {
            return conditionError(sender, ex.getMessage() == null ? "Invalid condition value." : ex.getMessage());
        }
        if (adding) {
            // A root add always reports success, so only a group add can fail here.
            boolean added = parent == null ? addRootCondition(dimension, next) : plugin.getConditionEngine().addConditionToGroup(dimension, parent, next);
            if (!added) return conditionError(sender, "Could not add the rule to group '" + parent + "'.");
        } else
            plugin.getConditionEngine().updateCondition(dimension, id, rule -> {
                rule.clear();
                rule.putAll(next);
            });
        plugin.saveConfig();
        plugin.audit(adding ? "RULE_ADD_COMMAND" : "RULE_EDIT_COMMAND", sender.getName(), dimension + "/" + id + " type=" + type + " amount=" + amount);
        String messageKey = adding ? "commands.condition-added" : "commands.condition-updated";
        sender.sendMessage(plugin.getMessage(messageKey).replace("[id]", id).replace("[dimension]", plugin.displayDimension(dimension)));
        // Players are taken back to the condition editor for that dimension after a successful
        // change.
        if (sender instanceof Player player) plugin.getSettingsMenu().openConditionEditor(player, dimension);
        return true;
    }

    /**
     * Wraps the engine's void add so both add paths give a boolean to the caller.
     */
    private boolean addRootCondition(String dimension, Map<String, Object> rule) {
        plugin.getConditionEngine().addCondition(dimension, rule);
        return true;
    }

    /**
     * Builds the stored rule. An edit of the same type starts from the old rule's entries,
     * skipping id, type, amount and any key starting with '_'. A change of type keeps only scope.
     * New target properties then clear the target keys they replace, the given properties are
     * written, and missing targets get defaults. Throws IllegalArgumentException with a readable
     * reason on bad values.
     */
    private Map<String, Object> buildCondition(String id, String type, int amount, Map<String, String> properties, Map<?, ?> existing) {
        Map<String, Object> rule = new LinkedHashMap<>();
        boolean sameType = existing != null && type.equalsIgnoreCase(String.valueOf(existing.get("type")));
        if (sameType) existing.forEach((entryKey, entryValue) -> {
            String name = String.valueOf(entryKey);
            if (!name.startsWith("_") && !Set.of("id", "type", "amount").contains(name)) rule.put(name, entryValue);
        });
        else if (existing != null && existing.containsKey("scope")) rule.put("scope", existing.get("scope"));
        // These three are always written fresh, so edited values win over the old ones.
        rule.put("id", id);
        rule.put("type", type);
        rule.put("amount", amount);
        // A replacement of one target format clears the other one.
        if (properties.containsKey("entity") || properties.containsKey("entities")) {
            rule.remove("entity");
            rule.remove("entities");
            rule.remove("mob-group");
        }
        if (properties.containsKey("mob-group")) {
            rule.remove("entity");
            rule.remove("entities");
            rule.remove("mob-group");
        }
        // For blocks_mined a new material list also drops an old block group, so one target format
        // is kept.
        if (properties.containsKey("material") || properties.containsKey("materials")) {
            rule.remove("material");
            rule.remove("materials");
            if ("blocks_mined".equals(type)) rule.remove("group");
        }
        if (properties.containsKey("group")) {
            rule.remove("material");
            rule.remove("materials");
            rule.remove("group");
        }
        if (properties.containsKey("date")) rule.remove("date");
        if (properties.containsKey("timezone")) rule.remove("timezone");
        for (Map.Entry<String, String> property : properties.entrySet()) {
            String key = property.getKey();
            String value = property.getValue();
            switch (key) {
                case "entity" -> {
                    String entity = value.toUpperCase(Locale.ROOT);
                    // ANY is taken as a wildcard and skips the check against the entity enum.
                    if (!"ANY".equals(entity))
                        try {
                            EntityType.valueOf(entity);
                        } catch (IllegalArgumentException ex) {
                            throw new IllegalArgumentException("Unknown entity type: " + value);
                        }
                    rule.put("entity", entity);
                }
                case "entities" -> rule.put("entities", canonicalEntities(value));
                case "mob-group" -> {
                    String group = value.toLowerCase(Locale.ROOT);
                    // A mob group is accepted only if groups.mobs.<name> in the main config lists
                    // at least one entry.
                    if (plugin.getConfig().getStringList("groups.mobs." + group).isEmpty())
                        throw new IllegalArgumentException("Unknown or empty mob group: " + value);
                    rule.put("mob-group", group);
                }
                case "material" -> rule.put("material", canonicalMaterial(type, value));
                case "materials" -> rule.put("materials", canonicalMaterials(type, value));
                case "group" -> {
                    String group = value.toLowerCase(Locale.ROOT);
                    // A block group is accepted only for blocks_mined and only if
                    // groups.blocks.<name> is non-empty.
                    if (!"blocks_mined".equals(type) || plugin.getConfig().getStringList("groups.blocks." + group).isEmpty())
                        throw new IllegalArgumentException("Unknown or empty block group: " + value);
                    rule.put("group", group);
                }
                case "date" -> rule.put("date", canonicalDate(value));
                case "timezone" -> {
                    // AUTO is stored as given. Any other value must be a valid zone ID and is
                    // stored in the form ZoneId returns.
                    String zone = "AUTO".equalsIgnoreCase(value) ? "AUTO" : ZoneId.of(value).getId();
                    rule.put("timezone", zone);
                }
                case "scope" -> {
                    String scope = value.toUpperCase(Locale.ROOT);
                    if (!List.of("AUTO", "INDIVIDUAL", "GLOBAL", "BOTH").contains(scope))
                        throw new IllegalArgumentException("scope must be AUTO, INDIVIDUAL, GLOBAL or BOTH.");
                    // AUTO is stored by removing the key, so a rule without scope means AUTO.
                    if ("AUTO".equals(scope)) rule.remove("scope");
                    else rule.put("scope", scope);
                }
            }
        }
        // A rule without an explicit target gets a default one.
        switch (type) {
            case "mob_kills" -> {
                if (!rule.containsKey("entity") && !rule.containsKey("entities") && !rule.containsKey("mob-group"))
                    rule.put("entity", "ZOMBIE");
            }
            case "blocks_mined" -> {
                if (!rule.containsKey("material") && !rule.containsKey("materials") && !rule.containsKey("group"))
                    rule.put("material", "STONE");
            }
            case "items_mined", "inventory_item" -> {
                if (!rule.containsKey("material") && !rule.containsKey("materials"))
                    rule.put("material", "DIAMOND");
            }
            case "calendar_date" -> {
                if (!rule.containsKey("date"))
                    rule.put("date", LocalDateTime.now().plusDays(7).withSecond(0).withNano(0).toString());
                if (!rule.containsKey("timezone")) rule.put("timezone", "AUTO");
            }
        }
        return rule;
    }

    /**
     * Splits on commas and trims each part. "zombie, skeleton" gives [ZOMBIE, SKELETON]. "a,,b"
     * fails on the empty middle part, and "," splits into no parts and hits the empty-list error.
     */
    private List<String> canonicalEntities(String values) {
        List<String> result = new ArrayList<>();
        for (String raw : values.split(",")) {
            String entity = raw.trim().toUpperCase(Locale.ROOT);
            if (!"ANY".equals(entity))
                try {
                    EntityType.valueOf(entity);
                } catch (IllegalArgumentException ex) {
                    throw new IllegalArgumentException("Unknown entity type: " + raw);
                }
            result.add(entity);
        }
        if (result.isEmpty()) throw new IllegalArgumentException("entities list cannot be empty.");
        return result;
    }

    private String canonicalMaterial(String type, String raw) {
        // matchMaterial accepts forms such as "diamond" or "minecraft:diamond". Returning name()
        // stores the enum form, for example DIAMOND.
        Material material = Material.matchMaterial(raw);
        if (material == null || material == Material.AIR)
            throw new IllegalArgumentException("Unknown material: " + raw);
        // blocks_mined needs a placeable block, while every other type needs a material that
        // exists as an item.
        if ("blocks_mined".equals(type) && !material.isBlock())
            throw new IllegalArgumentException(raw + " is not a block material.");
        if (!"blocks_mined".equals(type) && !material.isItem())
            throw new IllegalArgumentException(raw + " is not an item material.");
        return material.name();
    }

    private List<String> canonicalMaterials(String type, String values) {
        List<String> result = new ArrayList<>();
        // The first bad entry throws and aborts the whole list.
        for (String raw : values.split(",")) result.add(canonicalMaterial(type, raw.trim()));
        return result;
    }

    private String canonicalDate(String raw) {
        try {
            // Date-time input is cut to minutes, so "2030-01-01T12:30:45" is stored as
            // "2030-01-01T12:30".
            return LocalDateTime.parse(raw).withSecond(0).withNano(0).toString();
        } catch (RuntimeException ignored) {
        }
        try {
            // A date alone is stored as midnight, so "2030-01-01" becomes "2030-01-01T00:00".
            return LocalDate.parse(raw).atStartOfDay().toString();
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("date must be ISO local date or date-time, e.g. 2030-01-01T00:00:00.");
        }
    }

    /**
     * Lists the property keys each rule type accepts. parent is added only for add, so editing
     * with parent= is rejected as not applicable before the parent check.
     */
    private Set<String> allowedProperties(String type, boolean adding) {
        Set<String> properties = switch (type) {
            case "mob_kills" -> Set.of("entity", "entities", "mob-group", "scope");
            case "blocks_mined" -> Set.of("material", "materials", "group", "scope");
            case "items_mined", "inventory_item" -> Set.of("material", "materials", "scope");
            case "calendar_date" -> Set.of("date", "timezone", "scope");
            case "villager_trades", "played_days", "world_days" -> Set.of("scope");
            default -> Set.of();
        };
        if (adding) {
            Set<String> mutable = new HashSet<>(properties);
            mutable.add("parent");
            return mutable;
        }
        return properties;
    }

    private List<String> ruleTypes() {
        return List.of("mob_kills", "blocks_mined", "items_mined", "villager_trades", "played_days", "world_days", "calendar_date", "inventory_item");
    }

    /**
     * Tab-completion hints for property keys. Each ends in '=' so the player types the value right
     * after it.
     */
    private List<String> propertyOptions(String type) {
        return switch (type) {
            case "mob_kills" -> List.of("entity=", "entities=", "mob-group=", "parent=", "scope=");
            case "blocks_mined" -> List.of("material=", "materials=", "group=", "parent=", "scope=");
            case "items_mined", "inventory_item" -> List.of("material=", "materials=", "parent=", "scope=");
            case "calendar_date" -> List.of("date=", "timezone=", "parent=", "scope=");
            case "villager_trades", "played_days", "world_days" -> List.of("parent=", "scope=");
            default -> List.of("scope=");
        };
    }

    /**
     * Compares in lower case but returns the values in their original case.
     */
    private List<String> matching(List<String> values, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower)).toList();
    }

    private String normalizeDimension(String value) {
        String dimension = value.toLowerCase(Locale.ROOT);
        // Maps the alias "end" to the_end. Other values pass through for validDimension to reject.
        return "end".equals(dimension) ? "the_end" : dimension;
    }

    private boolean validDimension(String dimension) {
        return "nether".equals(dimension) || "the_end".equals(dimension);
    }

    /**
     * Returns true so a caller can return its result directly and Bukkit shows no usage text.
     */
    private boolean conditionError(CommandSender sender, String reason) {
        String translated = plugin.isRussian() ? russianConditionError(reason) : reason;
        sender.sendMessage(plugin.getMessage("commands.condition-error").replace("[reason]", translated));
        return true;
    }

    /**
     * Matches the exact English reason texts used in this class. Changing an English message here
     * needs the matching prefix changed too, or it will pass through untranslated. Reasons that
     * match nothing are returned unchanged.
     */
    private String russianConditionError(String reason) {
        if (reason.startsWith("Unknown material: "))
            return "Неизвестный материал: " + reason.substring("Unknown material: ".length());
        if (reason.startsWith("Unknown entity type: "))
            return "Неизвестный тип моба: " + reason.substring("Unknown entity type: ".length());
        if (reason.startsWith("Unknown or empty mob group: "))
            return "Группа мобов не найдена или пуста: " + reason.substring("Unknown or empty mob group: ".length());
        if (reason.startsWith("Unknown or empty block group: "))
            return "Группа блоков не найдена или пуста: " + reason.substring("Unknown or empty block group: ".length());
        if (reason.startsWith("Property repeated: "))
            return "Свойство указано несколько раз: " + reason.substring("Property repeated: ".length());
        // The key and type are dropped from the Russian text.
        if (reason.startsWith("Property '")) return "Это свойство не подходит выбранному типу условия.";
        if (reason.endsWith(" is not a block material."))
            return reason.replace(" is not a block material.", " не является блоком.");
        if (reason.endsWith(" is not an item material."))
            return reason.replace(" is not an item material.", " не является предметом.");
        if (reason.startsWith("No condition with ID '"))
            return reason.replace("No condition with ID '", "Условие с ID '").replace("' exists in ", "' не найдено в ");
        if (reason.startsWith("A rule or group with this ID"))
            return "Условие или группа с таким ID уже существуют.";
        if (reason.startsWith("Rule ID must"))
            return "ID должен содержать от 1 до 40 латинских букв, цифр, «_» или «-».";
        if (reason.startsWith("Amount must be at least"))
            return "Количество должно быть не меньше 1.";
        if (reason.startsWith("Amount must be a positive"))
            return "Количество должно быть положительным целым числом.";
        if (reason.startsWith("Properties must use"))
            return "Свойства задаются в формате ключ=значение, например material=DIRT.";
        if (reason.startsWith("Parent must be"))
            return "parent= должен указывать на существующую группу; он доступен только при добавлении.";
        if (reason.startsWith("Could not add the rule"))
            return "Не удалось добавить условие в указанную группу.";
        if (reason.startsWith("Unknown rule type: "))
            return "Неизвестный тип условия: " + reason.substring("Unknown rule type: ".length());
        if (reason.startsWith("scope must be"))
            return "scope должен быть AUTO, INDIVIDUAL, GLOBAL или BOTH.";
        if (reason.startsWith("date must be"))
            return "Дата должна быть в формате ГГГГ-ММ-ДД или ГГГГ-ММ-ДДTчч:мм:сс.";
        // Any reason that mentions a time zone, such as one coming from ZoneId.of, gets the
        // generic timezone text.
        if (reason.toLowerCase(Locale.ROOT).contains("time-zone") || reason.toLowerCase(Locale.ROOT).contains("timezone"))
            return "Неизвестный часовой пояс. Используйте, например, UTC, Pacific/Honolulu или Asia/Omsk.";
        if (reason.startsWith("Use nether"))
            return "Выберите измерение nether или the_end.";
        if (reason.startsWith("entities list"))
            return "Список entities не должен быть пустым.";
        return reason;
    }

}
