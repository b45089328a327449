/*
 * Tracks and evaluates per-dimension unlock conditions for the nether and the end. The conditions
 * are read from the plugin config as a tree of leaf rules and groups. Mob kills, block breaks,
 * block drops and villager trades all flow into record. It raises counters in the players config
 * under personal or global paths, queues a save, and announces any dimension that this update
 * turned from locked to unlocked. isUnlocked and collectIncomplete walk the tree with ALL/ANY
 * logic, while conditions flattens it for progress queries and can fall back to older single-key
 * settings. The editing methods build a deep mutable copy of the stored list, change that copy,
 * and write it back through setRules only when something matched.
 */
package Tallador.gateKeeper;

import io.papermc.paper.event.player.PlayerTradeEvent;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

public final class ConditionEngine implements Listener {

    /**
     * Only these two dimensions receive recorded progress, and the nether is processed first in
     * record.
     */
    private static final String[] DIMENSIONS = {"nether", "the_end"};
    private final GateKeeper plugin;
    /**
     * Holds "date@timezone" keys already logged as invalid, so each malformed calendar_date rule
     * warns only once for the life of this engine.
     */
    private final Set<String> warnedDateRules = new HashSet<>();

    public ConditionEngine(GateKeeper plugin) {
        this.plugin = plugin;
    }

    /**
     * True as soon as the configured conditions list has any entry, even if no entry is a valid
     * rule.
     */
    public boolean hasCustomConditions(String dimension) {
        return !rootRules(dimension).isEmpty();
    }

    /** Returns a flattened view of configured rules, including compatibility fallbacks. */
    public List<Map<?, ?>> conditions(String dimension) {
        // Groups are dissolved into their leaf rules here, so callers see one flat list with group
        // membership stored in underscore-prefixed keys.
        List<Map<?, ?>> flat = new ArrayList<>();
        flatten(rootRules(dimension), flat, "", "");

        // Legacy keys are read only when the conditions list itself is empty; a list holding only
        // malformed entries yields an empty result with no fallback.
        if (flat.isEmpty() && rootRules(dimension).isEmpty()) {
            String path = "dimensions." + dimension + ".unlock-conditions";
            long days = plugin.getConfig().getLong(path + ".days-passed", 0L);
            // For example, days-passed 3 adds one world_days rule with amount 3; Map.of makes
            // these entries read-only.
            if (days > 0) flat.add(Map.of("id", "legacy_world_age", "type", "world_days", "amount", days));
            String item = plugin.getConfig().getString(path + ".required-item", "NONE");
            if (!"NONE".equalsIgnoreCase(item)) flat.add(Map.of("id", "legacy_item", "type", "inventory_item", "material", item));
            String mob = plugin.getConfig().getString(path + ".mob-type", "NONE");
            int amount = plugin.getConfig().getInt(path + ".mob-amount", 0);
            // The legacy mob rule needs both a mob name and a positive amount.
            if (!"NONE".equalsIgnoreCase(mob) && amount > 0) {
                flat.add(Map.of("id", "legacy_mob",
                        "type", "mob_kills", "entity", mob, "amount", amount));
            }
        }
        return flat;
    }

    /**
     * Rereads the config on every call, so edits saved through setRules are visible at once; the
     * outer list is new each time.
     */
    private List<Map<?, ?>> rootRules(String dimension) {
        List<Map<?, ?>> rules = new ArrayList<>();
        for (Map<?, ?> raw : plugin.getConfig().getMapList("dimensions." + dimension + ".unlock-conditions.conditions")) {
            rules.add(raw);
        }
        return rules;
    }

    /**
     * A group entry is never emitted itself; its children are tagged with the innermost enclosing
     * group's id and logic, while top-level rules stay untagged because groupId starts blank.
     * Leaves lacking an id or a type are dropped.
     */
    private void flatten(List<Map<?, ?>> rules, List<Map<?, ?>> output, String groupId, String logic) {
        for (Map<?, ?> rule : rules) {
            String type = string(rule, "type", "");
            if ("group".equalsIgnoreCase(type)) {
                flatten(childRules(rule), output,
                        string(rule, "id", ""), string(rule, "logic", "ALL"));
            } else if (rule.get("id") != null && rule.get("type") != null) {
                Map<String, Object> item = mutableMap(rule);
                // A group without an id leaves its children untagged, just like top-level rules.
                if (!groupId.isBlank()) {
                    item.put("_group_id", groupId);
                    item.put("_group_logic", logic);
                }
                output.add(item);
            }
        }
    }

    /**
     * Non-map entries under "conditions" are skipped, and a missing or non-list value yields an
     * empty list.
     */
    private List<Map<?, ?>> childRules(Map<?, ?> group) {
        List<Map<?, ?>> children = new ArrayList<>();
        Object raw = group.get("conditions");
        if (raw instanceof List<?> list) {
            for (Object value : list) {
                if (value instanceof Map<?, ?> map) children.add(map);
            }
        }
        return children;
    }

    public boolean hasNodeId(String dimension, String id) {
        return hasNodeId(rootRules(dimension), id);
    }

    public boolean hasGroupId(String dimension, String id) {
        return hasGroupId(rootRules(dimension), id);
    }

    /**
     * Only group nodes can match, compared case-insensitively, searching nested groups
     * depth-first.
     */
    private boolean hasGroupId(List<Map<?, ?>> rules, String id) {
        for (Map<?, ?> rule : rules) {
            if (!"group".equalsIgnoreCase(string(rule, "type", ""))) continue;
            if (id.equalsIgnoreCase(string(rule, "id", "")) || hasGroupId(childRules(rule), id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches any node, leaf or group, by case-insensitive id, depth-first.
     */
    private boolean hasNodeId(List<Map<?, ?>> rules, String id) {
        for (Map<?, ?> rule : rules) {
            if (id.equalsIgnoreCase(string(rule, "id", ""))) return true;
            if ("group".equalsIgnoreCase(string(rule, "type", "")) && hasNodeId(childRules(rule), id)) return true;
        }
        return false;
    }

    public boolean isUnlocked(Player player, String dimension) {
        // Top-level logic comes from unlock-conditions.logic and defaults to ALL.
        return evaluateRules(player, dimension, rootRules(dimension),
                plugin.getConfig().getString("dimensions." + dimension + ".unlock-conditions.logic", "ALL"));
    }

    /** Evaluates a nested rule tree, combining results with ALL or ANY logic. */
    private boolean evaluateRules(Player player, String dimension, List<Map<?, ?>> rules, String logic) {
        // An empty list counts as not met, so an empty group is false: under ALL it blocks its
        // parent, and under ANY it contributes nothing.
        if (rules.isEmpty()) return false;
        List<Boolean> results = new ArrayList<>();
        for (Map<?, ?> rule : rules) {
            if ("group".equalsIgnoreCase(string(rule, "type", ""))) {
                // Every child is evaluated before combining, with no short-circuit; any logic text
                // other than ANY is treated as ALL.
                results.add(evaluateRules(player, dimension, childRules(rule),
                        string(rule, "logic", "ALL")));
            } else {
                results.add(conditionMet(player, dimension, rule));
            }
        }
        return "ANY".equalsIgnoreCase(logic)
                ? results.stream().anyMatch(Boolean::booleanValue)
                : results.stream().allMatch(Boolean::booleanValue);
    }

    public int getConditionProgress(Player player, String dimension, String id) {
        // Looks the id up in the flat view, so the first rule with that id wins if ids repeat; an
        // unknown id gives 0.
        for (Map<?, ?> rule : conditions(dimension)) {
            if (!string(rule, "id", "").equalsIgnoreCase(id)) continue;
            return switch (string(rule, "type", "").toLowerCase(Locale.ROOT)) {
                // The statistic is divided by 24000 ticks, one Minecraft day, so 48000 becomes 2.
                case "played_days" -> player.getStatistic(Statistic.PLAY_ONE_MINUTE) / 24000;
                // Uses the primary overworld's full time, so 50000 ticks gives 2 days.
                case "world_days" -> (int) (primaryWorld(player).getFullTime() / 24000L);
                case "calendar_date" -> dateReached(rule) ? 1 : 0;
                case "inventory_item" -> conditionMet(player, dimension, rule) ? 1 : 0;
                // Counter-based types such as mob_kills read the stored counters through
                // getProgress.
                default -> getProgress(player, dimension, id, rule);
            };
        }
        return 0;
    }

    public int getConditionRequired(String dimension, String id) {
        for (Map<?, ?> rule : conditions(dimension)) {
            if (string(rule, "id", "").equalsIgnoreCase(id)) {
                String type = string(rule, "type", "");
                // calendar_date and inventory_item are yes/no goals with a target of 1; other
                // types use amount, which is 0 when absent or unparseable.
                return "calendar_date".equalsIgnoreCase(type) || "inventory_item".equalsIgnoreCase(type)
                        ? 1 : integer(rule, "amount", 0);
            }
        }
        return 0;
    }

    public String describeIncompleteConditions(Player player, String dimension) {
        List<String> missing = new ArrayList<>();
        collectIncomplete(player, dimension, rootRules(dimension),
                plugin.getConfig().getString("dimensions." + dimension + ".unlock-conditions.logic", "ALL"),
                "", missing);
        // The generic text appears when nothing was collected, such as when there are no rules.
        return missing.isEmpty() ? "configured conditions" : String.join(", ", missing);
    }

    private void collectIncomplete(Player player, String dimension, List<Map<?, ?>> rules, String logic,
                                   String prefix, List<String> missing) {
        // Groups that already pass are skipped whole, so unmet children of a satisfied ANY group
        // are not listed. A failing group recurses with an "id LOGIC: " prefix that builds up with
        // nesting, giving for example "ores ANY: Kill: zombie (3/10)".
        for (Map<?, ?> rule : rules) {
            if ("group".equalsIgnoreCase(string(rule, "type", ""))) {
                String childLogic = string(rule, "logic", "ALL");
                List<Map<?, ?>> children = childRules(rule);
                if (!evaluateRules(player, dimension, children, childLogic)) {
                    collectIncomplete(player, dimension, children, childLogic,
                            prefix + string(rule, "id", "group") + " " + childLogic + ": ", missing);
                }
                continue;
            }
            if (conditionMet(player, dimension, rule)) continue;
            String id = string(rule, "id", "condition");
            String type = string(rule, "type", "").toLowerCase(Locale.ROOT);
            // Date rules show the raw date and timezone instead of a progress fraction.
            if ("calendar_date".equals(type)) {
                missing.add(prefix + conditionLabel(rule) + " (" + string(rule, "date", "not set")
                        + ", " + string(rule, "timezone", "AUTO") + ")");
            } else {
                // Progress and target are looked up by id in the flat view, so duplicate ids show
                // the first match's numbers.
                int progress = getConditionProgress(player, dimension, id);
                int required = getConditionRequired(dimension, id);
                missing.add(prefix + conditionLabel(rule) + " (" + progress + "/" + required + ")");
            }
        }
    }

    private boolean conditionMet(Player player, String dimension, Map<?, ?> rule) {
        String id = string(rule, "id", "");
        String type = string(rule, "type", "").toLowerCase(Locale.ROOT);
        // Negative amounts clamp to 0, and counter types whose amount is 0 never pass.
        int amount = Math.max(0, integer(rule, "amount", 0));
        return switch (type) {
            case "mob_kills", "blocks_mined", "items_mined", "villager_trades" ->
                    amount > 0 && getProgress(player, dimension, id, rule) >= amount;
            case "played_days" ->
                    amount > 0 && player.getStatistic(Statistic.PLAY_ONE_MINUTE) / 24000 >= amount;
            case "world_days" ->
                    amount > 0 && primaryWorld(player).getFullTime() / 24000L >= amount;
            case "calendar_date" -> dateReached(rule);
            // Passes if the single material or any entry of the materials list is in the
            // inventory; names that matchMaterial cannot resolve are ignored.
            case "inventory_item" -> {
                Material material = Material.matchMaterial(string(rule, "material", ""));
                boolean found = material != null && player.getInventory().contains(material);
                Object list = rule.get("materials");
                if (!found && list instanceof List<?> materials) {
                    for (Object value : materials) {
                        Material named = Material.matchMaterial(String.valueOf(value));
                        if (named != null && player.getInventory().contains(named)) { found = true; break; }
                    }
                }
                yield found;
            }
            // Unknown types never pass.
            default -> false;
        };
    }

    /**
     * Expects an ISO local date-time with no offset; AUTO uses the server's default zone. Any
     * parse or zone error is treated as not reached.
     */
    private boolean dateReached(Map<?, ?> rule) {
        String value = string(rule, "date", "");
        if (value.isBlank()) return false;
        try {
            String zone = string(rule, "timezone", "AUTO");
            ZoneId timezone = "AUTO".equalsIgnoreCase(zone) ? ZoneId.systemDefault() : ZoneId.of(zone);
            Instant target = LocalDateTime.parse(value).atZone(timezone).toInstant();
            return Instant.now().compareTo(target) >= 0;
        } catch (RuntimeException ex) {
            // The warning key combines date text and timezone, so the same date with a different
            // zone warns separately.
            String warningKey = value + "@" + string(rule, "timezone", "AUTO");
            if (warnedDateRules.add(warningKey)) {
                plugin.getLogger().warning("Invalid calendar_date rule ('" + value + "', timezone '"
                        + string(rule, "timezone", "AUTO") + "'); expected ISO local date-time and a valid ZoneId.");
            }
            return false;
        }
    }

    /**
     * Takes the first NORMAL-environment world in server order and falls back to the player's
     * current world if there is none.
     */
    private World primaryWorld(Player player) {
        return plugin.getServer().getWorlds().stream()
                .filter(world -> world.getEnvironment() == World.Environment.NORMAL)
                .findFirst()
                .orElse(player.getWorld());
    }

    /** Returns the progress value visible for a rule according to its resolved data scope. */
    private int getProgress(Player player, String dimension, String id, Map<?, ?> rule) {
        // The personal counter defaults to legacyProgress, so older mob-kill counts show until a
        // personal value is written. BOTH takes the smaller value, so personal 7 with global 4
        // gives 4; unknown scopes act as INDIVIDUAL.
        String mode = scope(rule);
        int individual = plugin.getPlayersConfig().getInt(personalPath(player, dimension, id, rule), legacyProgress(player, dimension, rule));
        int global = plugin.getPlayersConfig().getInt(globalPath(dimension, id, rule), 0);
        return switch (mode) {
            case "GLOBAL" -> global;
            case "BOTH" -> Math.min(individual, global);
            default -> individual;
        };
    }

    /** Calculates the player's aggregate progress as a percentage. */
    public int completionPercent(Player player, String dimension) {
        // A dimension already unlocked reports 100 without looking at the rules.
        if (plugin.isDimensionUnlocked(player, dimension)) return 100;
        List<Map<?, ?>> rules = conditions(dimension);
        if (rules.isEmpty()) return 0;

        // Sums use long so large amounts cannot overflow. Each counter rule weighs its amount and
        // its progress is capped at that amount; for example, 5 of 10 zombies plus a held item
        // gives total 11, earned 6, 54%.
        long total = 0L;
        long earned = 0L;
        for (Map<?, ?> rule : rules) {
            String type = string(rule, "type", "");
            if ("inventory_item".equalsIgnoreCase(type)) {
                total++;
                if (conditionMet(player, dimension, rule)) earned++;
                continue;
            }

            // Date rules weigh 1, and amounts below 1 also weigh 1 here.
            int required = "calendar_date".equalsIgnoreCase(type)
                    ? 1 : Math.max(1, integer(rule, "amount", 1));
            total += required;
            earned += Math.min(required,
                    Math.max(0, getConditionProgress(player, dimension, string(rule, "id", ""))));
        }
        return total == 0L ? 0 : (int) Math.min(100L, (earned * 100L) / total);
    }

    /** Returns the most specific configured target represented by a rule. */
    public String conditionTarget(Map<?, ?> rule) {
        // Returns the first non-blank key in this order, so entity beats material and material
        // beats group. The list keys are used only when no single key is set, and ANY is returned
        // otherwise.
        for (String key : List.of("entity", "mob-group", "material", "group", "date", "timezone")) {
            String value = string(rule, key, "");
            if (!value.isBlank()) return value;
        }
        for (String key : List.of("entities", "materials")) {
            Object value = rule.get(key);
            if (value instanceof List<?> list && !list.isEmpty()) return list.toString();
        }
        return "ANY";
    }

    public String conditionLabel(Map<?, ?> rule) {
        String type = string(rule, "type", "").toLowerCase(Locale.ROOT);
        // Underscores become spaces, so zombie_villager displays as "zombie villager".
        String target = conditionTarget(rule).replace('_', ' ');
        return switch (type) {
            case "mob_kills" -> plugin.isRussian() ? "Убить: " + target : "Kill: " + target;
            case "blocks_mined" -> plugin.isRussian() ? "Добыть блоки: " + target : "Mine blocks: " + target;
            case "items_mined" -> plugin.isRussian() ? "Добыть предметы: " + target : "Mine drops: " + target;
            case "villager_trades" -> plugin.isRussian() ? "Торговля с жителями" : "Villager trades";
            case "played_days" -> plugin.isRussian() ? "Наиграть дней" : "Play days";
            case "world_days" -> plugin.isRussian() ? "Возраст мира (дни)" : "World age (days)";
            case "calendar_date" -> plugin.isRussian() ? "Дождаться даты" : "Wait until date";
            case "inventory_item" -> plugin.isRussian() ? "Предмет в инвентаре: " + target : "Have item: " + target;
            // Unknown types are labelled by their id, or by the type when the id is missing.
            default -> string(rule, "id", type);
        };
    }

    public void addCondition(String dimension, Map<String, Object> rule) {
        List<Object> root = mutableRootRules(dimension);
        // Appends at root level with a copy, so later changes to the caller's map do not reach the
        // stored tree.
        root.add(new LinkedHashMap<>(rule));
        setRules(dimension, root);
    }

    public boolean updateCondition(String dimension, String id, Consumer<Map<String, Object>> update) {
        List<Object> root = mutableRootRules(dimension);
        // Only the first leaf with a matching id, found depth-first, is changed; group ids never
        // match here. Nothing is written back when no leaf matches.
        boolean changed = updateInTree(root, id, update, false);
        if (changed) setRules(dimension, root);
        return changed;
    }

    public boolean removeCondition(String dimension, String id) {
        List<Object> root = mutableRootRules(dimension);
        // Reuses the tree walk with a no-op update and remove set to true.
        boolean changed = updateInTree(root, id, ignored -> {}, true);
        if (changed) setRules(dimension, root);
        return changed;
    }

    public void addGroup(String dimension, String id, Map<String, Object> child) {
        List<Object> root = mutableRootRules(dimension);
        // A new group always starts as ALL with exactly one child.
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", id);
        group.put("type", "group");
        group.put("logic", "ALL");
        group.put("conditions", new ArrayList<>(List.of(new LinkedHashMap<>(child))));
        root.add(group);
        setRules(dimension, root);
    }

    public boolean addConditionToGroup(String dimension, String groupId, Map<String, Object> rule) {
        List<Object> root = mutableRootRules(dimension);
        boolean changed = addToGroup(root, groupId, rule);
        if (changed) setRules(dimension, root);
        return changed;
    }

    private boolean addToGroup(List<Object> rules, String groupId, Map<String, Object> rule) {
        // Depth-first, and the first group with a matching id wins. Each visited map is a fresh
        // copy that must be put back with rules.set, or the change would be lost from the list
        // that setRules saves.
        for (int i = 0; i < rules.size(); i++) {
            if (!(rules.get(i) instanceof Map<?, ?> raw)) continue;
            Map<String, Object> map = mutableMap(raw);
            if (!"group".equalsIgnoreCase(string(map, "type", ""))) continue;
            if (groupId.equalsIgnoreCase(string(map, "id", ""))) {
                // A group with a missing or non-list conditions value gets a new list holding the
                // added rule.
                List<Object> children = mutableList(map.get("conditions"));
                children.add(new LinkedHashMap<>(rule));
                map.put("conditions", children);
                rules.set(i, map);
                return true;
            }
            List<Object> children = mutableList(map.get("conditions"));
            if (addToGroup(children, groupId, rule)) {
                map.put("conditions", children);
                rules.set(i, map);
                return true;
            }
        }
        return false;
    }

    public boolean updateGroupLogic(String dimension, String groupId) {
        List<Object> root = mutableRootRules(dimension);
        boolean changed = updateGroupInTree(root, groupId);
        if (changed) setRules(dimension, root);
        return changed;
    }

    private boolean updateGroupInTree(List<Object> rules, String groupId) {
        for (int i = 0; i < rules.size(); i++) {
            if (!(rules.get(i) instanceof Map<?, ?> raw)) continue;
            Map<String, Object> map = mutableMap(raw);
            if (!"group".equalsIgnoreCase(string(map, "type", ""))) continue;
            if (groupId.equalsIgnoreCase(string(map, "id", ""))) {
                // Toggles the logic: ANY becomes ALL, and any other value, including a missing
                // one, becomes ANY.
                String logic = "ANY".equalsIgnoreCase(string(map, "logic", "ALL")) ? "ALL" : "ANY";
                map.put("logic", logic);
                rules.set(i, map);
                return true;
            }
            List<Object> children = mutableList(map.get("conditions"));
            if (updateGroupInTree(children, groupId)) {
                map.put("conditions", children);
                rules.set(i, map);
                return true;
            }
        }
        return false;
    }

    /**
     * Group contents are searched, but a group's own id is never compared, so a group is removed
     * only when removing its last child leaves it empty. Stops at the first match.
     */
    private boolean updateInTree(List<Object> rules, String id, Consumer<Map<String, Object>> update, boolean remove) {
        for (int i = 0; i < rules.size(); i++) {
            Object object = rules.get(i);
            if (!(object instanceof Map<?, ?> raw)) continue;
            Map<String, Object> map = mutableMap(raw);
            if ("group".equalsIgnoreCase(string(map, "type", ""))) {
                List<Object> children = mutableList(map.get("conditions"));
                if (updateInTree(children, id, update, remove)) {
                    // The emptied group is dropped from its parent instead of being kept, because
                    // evaluateRules would treat an empty group as false.
                    if (remove && children.isEmpty()) rules.remove(i);
                    else { map.put("conditions", children); rules.set(i, map); }
                    return true;
                }
                continue;
            }
            if (id.equalsIgnoreCase(string(map, "id", ""))) {
                if (remove) rules.remove(i);
                else { update.accept(map); rules.set(i, map); }
                return true;
            }
        }
        return false;
    }

    private List<Object> mutableRootRules(String dimension) {
        // A missing path yields an empty list, so adding works on a config that has no conditions
        // yet.
        return mutableList(plugin.getConfig().getList("dimensions." + dimension + ".unlock-conditions.conditions"));
    }

    private void setRules(String dimension, List<Object> rules) {
        plugin.getConfig().set("dimensions." + dimension + ".unlock-conditions.conditions", rules);
    }

    /**
     * Nested maps are deep-copied, and other values are kept as they are; non-list input gives an
     * empty list.
     */
    private List<Object> mutableList(Object raw) {
        List<Object> list = new ArrayList<>();
        if (raw instanceof List<?> values) {
            for (Object value : values) list.add(value instanceof Map<?, ?> map ? mutableMap(map) : value);
        }
        return list;
    }

    /**
     * Keys pass through String.valueOf so any config map fits Map<String, Object>, and
     * LinkedHashMap keeps key order when the map is saved back.
     */
    private Map<String, Object> mutableMap(Map<?, ?> raw) {
        Map<String, Object> result = new LinkedHashMap<>();
        raw.forEach((key, value) -> result.put(String.valueOf(key),
                value instanceof Map<?, ?> map ? mutableMap(map)
                        : value instanceof List<?> list ? mutableList(list) : value));
        return result;
    }

    /**
     * Only mob_kills rules whose entity names a real EntityType read the plugin's older per-player
     * kill counter; everything else starts at 0.
     */
    private int legacyProgress(Player player, String dimension, Map<?, ?> rule) {
        if (!"mob_kills".equalsIgnoreCase(string(rule, "type", ""))) return 0;
        String entity = string(rule, "entity", "");
        return isEntityType(entity)
                ? plugin.getMobKills(player, dimension, entity.toUpperCase(Locale.ROOT))
                : 0;
    }

    /**
     * Resolution order is the rule's scope, then settings.progress.mode, then settings.mode when
     * that is AUTO, then INDIVIDUAL. Upper-casing lets the scope switches match.
     */
    private String scope(Map<?, ?> rule) {
        String mode = plugin.getConfig().getString("settings.progress.mode", "AUTO");
        if ("AUTO".equalsIgnoreCase(mode)) {
            mode = plugin.getConfig().getString("settings.mode", "INDIVIDUAL");
        }
        return string(rule, "scope", mode).toUpperCase(Locale.ROOT);
    }

    private String keyDimension(String dimension, Map<?, ?> rule) {
        // With SHARED, both dimensions use one "shared" key, so rules with the same id in the
        // nether and the end read and write one counter.
        return "SHARED".equalsIgnoreCase(plugin.getConfig()
                .getString("settings.progress.dimension-scope", "DIMENSION")) ? "shared" : dimension;
    }

    private String personalPath(Player player, String dimension, String id, Map<?, ?> rule) {
        return "players." + player.getUniqueId() + ".progress." + keyDimension(dimension, rule) + "." + safeId(id);
    }

    private String globalPath(String dimension, String id, Map<?, ?> rule) {
        return "global.progress." + keyDimension(dimension, rule) + "." + safeId(id);
    }

    private String safeId(String id) {
        // Dots would otherwise split the config path; "Iron Ore!" becomes "iron_ore_". Distinct
        // ids such as "a b" and "a.b" both map to "a_b".
        return id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
    }

    @EventHandler(ignoreCancelled = true)
    public void onMobKill(EntityDeathEvent event) {
        // Only deaths with a player killer count, and the target is the entity type name, such as
        // ZOMBIE.
        Player player = event.getEntity().getKiller();
        if (player != null) record(player, "mob_kills", event.getEntityType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        record(event.getPlayer(), "blocks_mined", event.getBlock().getType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockDrops(BlockDropItemEvent event) {
        if (event.getPlayer() == null) return;
        // Each dropped stack counts by its size, so a stack of 4 redstone adds 4.
        for (Item item : event.getItems()) {
            ItemStack stack = item.getItemStack();
            record(event.getPlayer(), "items_mined", stack.getType().name(), stack.getAmount());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVillagerTrade(PlayerTradeEvent event) {
        // Trades use ANY as target, and matches accepts every villager_trades rule regardless.
        record(event.getPlayer(), "villager_trades", "ANY", 1);
    }

    private void record(Player player, String type, String target, int amount) {
        Set<String> changed = new HashSet<>();
        Set<String> affectedDimensions = new HashSet<>();
        Map<String, Boolean> before = new HashMap<>();
        // In NETHER_THEN_END order, End rules are skipped until this player has unlocked the
        // nether.
        boolean ordered = "NETHER_THEN_END".equalsIgnoreCase(
                plugin.getConfig().getString("settings.progress.unlock-order", "INDEPENDENT"));
        boolean endTrackingAllowed = !ordered || plugin.isDimensionUnlocked(player, "nether");

        for (String dimension : DIMENSIONS) {
            // In strict order, End progress is only tracked once the Nether is unlocked.
            if ("the_end".equals(dimension) && !endTrackingAllowed) continue;
            for (Map<?, ?> rule : conditions(dimension)) {
                if (!type.equalsIgnoreCase(string(rule, "type", "")) || !matches(rule, type, target)) continue;
                // The locked state is captured the first time a dimension has a matching rule,
                // before any counter in this call is written, so the announcement step compares
                // state before and after.
                before.computeIfAbsent(dimension, key -> isUnlocked(player, key));
                int amountNeeded = Math.max(0, integer(rule, "amount", 0));
                // Rules with amount 0 are skipped before the dimension is marked affected, so they
                // never count.
                if (amountNeeded == 0) continue;

                String id = string(rule, "id", "");
                String scope = scope(rule);
                boolean sharedDimension = "SHARED".equalsIgnoreCase(plugin.getConfig()
                        .getString("settings.progress.dimension-scope", "DIMENSION"));
                // The signature stops one event from bumping the same stored key twice, for
                // example two rules with the same id, or the same id in both dimensions under
                // SHARED dimension scope.
                String updateSignature = safeId(id) + ":" + scope + ":"
                        + (sharedDimension ? "shared" : dimension);
                // The dimension is marked before deduplication, so the end still gets its unlock
                // check when the shared counter was already raised through a nether rule.
                affectedDimensions.add(dimension);
                if (!changed.add(updateSignature)) continue;

                String personal = personalPath(player, dimension, id, rule);
                String global = globalPath(dimension, id, rule);
                if ("INDIVIDUAL".equals(scope) || "BOTH".equals(scope)) {
                    // The first write seeds from the legacy counter, so older kill counts are
                    // kept.
                    int old = plugin.getPlayersConfig().getInt(personal, legacyProgress(player, dimension, rule));
                    // Saturates instead of overflowing: Integer.MAX_VALUE - 1 plus 4 stays at
                    // Integer.MAX_VALUE.
                    int next = old > Integer.MAX_VALUE - amount ? Integer.MAX_VALUE : old + amount;
                    plugin.getPlayersConfig().set(personal, next);
                }
                if ("GLOBAL".equals(scope) || "BOTH".equals(scope)) {
                    int old = plugin.getPlayersConfig().getInt(global, 0);
                    int next = old > Integer.MAX_VALUE - amount ? Integer.MAX_VALUE : old + amount;
                    plugin.getPlayersConfig().set(global, next);
                }
            }
        }

        // When nothing matched, there is no save and no announcement.
        if (affectedDimensions.isEmpty()) return;
        plugin.queuePlayersConfigSave();
        for (String dimension : affectedDimensions) {
            // Announces only a transition from locked to unlocked.
            if (!before.getOrDefault(dimension, false) && isUnlocked(player, dimension)) {
                plugin.announceUnlock(dimension, player);
            }
        }
    }

    private boolean matches(Map<?, ?> rule, String type, String target) {
        // Otherwise, checks run in order. A single entity, or material when there is no entity,
        // must equal the target unless it is blank or ANY. A non-empty entities list, or materials
        // list when there is none, must contain the target. Then a named group must list the
        // target, under groups.mobs for kills and groups.blocks otherwise.
        if ("villager_trades".equals(type)) return true;
        String normalized = target.toUpperCase(Locale.ROOT);
        String exact = string(rule, "entity", string(rule, "material", ""));
        if (!exact.isBlank() && !"ANY".equalsIgnoreCase(exact) && !exact.equalsIgnoreCase(normalized)) return false;
        List<?> exactList = list(rule, "entities", list(rule, "materials", List.of()));
        if (!exactList.isEmpty() && exactList.stream().noneMatch(value -> normalized.equalsIgnoreCase(String.valueOf(value)))) return false;
        String group = string(rule, "mob-group", string(rule, "group", ""));
        if (group.isBlank()) return true;
        return "mob_kills".equals(type)
                ? groupContains("mobs." + group.toLowerCase(Locale.ROOT), normalized)
                : groupContains("blocks." + group.toLowerCase(Locale.ROOT), normalized);
    }

    private boolean groupContains(String path, String target) {
        // A group named custom never matches.
        if ("mobs.custom".equals(path) || "blocks.custom".equals(path)) return false;
        return plugin.getConfig().getStringList("groups." + path).stream()
                .anyMatch(value -> value.equalsIgnoreCase(target));
    }

    private static String string(Map<?, ?> map, String key, String def) {
        Object value = map.get(key);
        // Only a null value gives the default; numbers and other values become text through
        // String.valueOf.
        return value == null ? def : String.valueOf(value);
    }

    private static int integer(Map<?, ?> map, String key, int def) {
        Object value = map.get(key);
        // Numbers are truncated through intValue, so 2.9 becomes 2; numeric strings are parsed,
        // and anything else gives the default.
        if (value instanceof Number number) return number.intValue();
        try { return value == null ? def : Integer.parseInt(String.valueOf(value)); }
        catch (NumberFormatException ex) { return def; }
    }

    private static List<?> list(Map<?, ?> map, String key, List<?> def) {
        Object value = map.get(key);
        // Any non-list value gives the default.
        return value instanceof List<?> list ? list : def;
    }

    private static boolean isEntityType(String value) {
        // Valid only when the upper-cased name is an EntityType constant.
        try { EntityType.valueOf(value.toUpperCase(Locale.ROOT)); return true; }
        catch (IllegalArgumentException ex) { return false; }
    }
}
