/*
 * Checks how rules turn game events into per-rule counters, and when a dimension opens and what is
 * announced then. Tests write rule lists straight into the config through rules(), built as
 * ordered maps by r(), and then drive kills, trades, mining, time and inventory on the test
 * server. progress() joins several counters into one spaced string so a single assertion compares
 * them all, and open() asks the plugin whether Steve may enter. The cases cover nesting, modes,
 * scopes, unlock order, dates, legacy fallback and the percentage.
 */
package Tallador.gateKeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.World.Environment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ConditionEngineTest extends ServerTest {
    private static final String UNLOCKED = "[GateKeeper] Nether is now unlocked!";

    /**
     * The arguments alternate key and value, and LinkedHashMap keeps them in the order given. Keys
     * must be Strings, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> r(Object... pairs) {
        Map<String, Object> rule = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) rule.put((String) pairs[i], pairs[i + 1]);
        return rule;
    }

    /**
     * Each call replaces the dimension's whole rule list.
     */
    private void rules(String dimension, Map<?, ?>... rules) {
        set("dimensions." + dimension + ".unlock-conditions.conditions", List.of(rules));
    }

    /**
     * For example, progress(steve, "nether", "i", "g", "b") gives "2 3 3".
     */
    private String progress(Player player, String dimension, String... ids) {
        return Arrays.stream(ids).map(id -> String.valueOf(plugin.getConditionEngine().getConditionProgress(player, dimension, id)))
                .collect(Collectors.joining(" "));
    }

    private boolean open(String dimension) {
        return plugin.isDimensionUnlocked(steve, dimension);
    }

    private long count(List<String> lines, String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    void countedGoalsInNestedGroupsUnlockOnceWithChatTitleSoundFireworkAndAudit() throws Exception {
        set("settings.announcements.firework-enabled", true);
        rules("nether", r("id", "z", "type", "mob_kills", "entity", "ZOMBIE", "amount", 1),
                r("id", "t", "type", "villager_trades", "amount", 1),
                r("id", "g", "type", "group", "logic", "ANY", "conditions", List.of(
                        r("id", "s", "type", "blocks_mined", "group", "stone", "amount", 5),
                        r("id", "d", "type", "items_mined", "material", "DIAMOND", "amount", 3))));
        server.kill(steve, EntityType.ZOMBIE);
        server.trade(steve);
        server.mine(steve, Material.STONE, Material.COBBLESTONE, 1);
        assertFalse(steve.seen.contains(UNLOCKED));
        server.mine(steve, Material.DIAMOND_ORE, Material.DIAMOND, 3);
        assertEquals(List.of(UNLOCKED, "title: Nether unlocked! / Access to Nether is now open.",
                "sound: UI_TOAST_CHALLENGE_COMPLETE"), steve.seen.subList(steve.seen.size() - 3, steve.seen.size()));
        assertEquals(1, count(server.lines, "firework launched at"));
        server.kill(steve, EntityType.ZOMBIE);
        assertEquals(1, steve.seen.stream().filter(UNLOCKED::equals).count());
        assertTrue(read("logs/audit.log").contains(" actor=Steve action=UNLOCK detail=nether mode=INDIVIDUAL"));
        assertEquals(1, read("logs/audit.log").lines().filter(line -> line.contains("action=UNLOCK")).count());
        assertTrue(server.portal(steve, Environment.NETHER));
    }

    @Test
    void globalModeUnlocksAndAnnouncesToEveryoneOnline() throws Exception {
        set("settings.mode", "GLOBAL");
        Player alex = server.join("Alex");
        console("gatekeeper condition add nether mob_kills z 2 entity=ZOMBIE");
        server.kill(steve, EntityType.ZOMBIE);
        server.kill(alex, EntityType.ZOMBIE);
        assertTrue(steve.seen.contains(UNLOCKED) && alex.seen.contains(UNLOCKED));
        assertTrue(steve.seen.contains("title: Nether unlocked! / Access to Nether is now open."));
        assertTrue(open("nether"));
        assertTrue(read("logs/audit.log").contains(" actor=Alex action=UNLOCK detail=nether mode=GLOBAL"));
        assertEquals(0, count(server.lines, "firework"));
    }

    @Test
    void scopesKeepPersonalGlobalOrTheSmallerOfBoth() {
        rules("nether", r("id", "i", "type", "mob_kills", "amount", 9, "scope", "INDIVIDUAL"),
                r("id", "g", "type", "mob_kills", "amount", 9, "scope", "GLOBAL"),
                r("id", "b", "type", "mob_kills", "amount", 9, "scope", "BOTH"));
        plugin.getPlayersConfig().set("players." + steve.getUniqueId() + ".progress.nether.b", 5);
        Player alex = server.join("Alex");
        server.kill(steve, EntityType.ZOMBIE);
        server.kill(steve, EntityType.COW);
        server.kill(alex, EntityType.ZOMBIE);
        assertEquals("2 3 3", progress(steve, "nether", "i", "g", "b"));
        assertEquals("1 3 1", progress(alex, "nether", "i", "g", "b"));
    }

    @Test
    void sharedDimensionScopeKeepsOneCounterRaisedOncePerEvent() {
        set("settings.progress.dimension-scope", "SHARED");
        rules("nether", r("id", "z", "type", "mob_kills", "entity", "ZOMBIE", "amount", 5));
        rules("the_end", r("id", "z", "type", "mob_kills", "amount", 5));
        server.kill(steve, EntityType.SKELETON);
        assertEquals("1", progress(steve, "nether", "z"));
        server.kill(steve, EntityType.ZOMBIE);
        assertEquals("2 2", progress(steve, "nether", "z") + " " + progress(steve, "the_end", "z"));
    }

    @Test
    void netherThenEndKeepsTheEndLockedAndItsCountersFrozenUntilTheNetherOpens() {
        set("settings.progress.unlock-order", "NETHER_THEN_END");
        rules("nether", r("id", "n", "type", "mob_kills", "entity", "ZOMBIE", "amount", 1));
        rules("the_end", r("id", "e", "type", "mob_kills", "entity", "ZOMBIE", "amount", 2));
        plugin.getPlayersConfig().set("players." + steve.getUniqueId() + ".progress.the_end.e", 2);
        assertFalse(open("the_end"));
        server.kill(steve, EntityType.ZOMBIE);
        assertEquals("2", progress(steve, "the_end", "e"));
        assertTrue(open("nether") && open("the_end"));
        server.kill(steve, EntityType.ZOMBIE);
        assertEquals("3", progress(steve, "the_end", "e"));
    }

    @Test
    void zeroAmountAndAnEmptyGroupNeverCountAsMetUnderAnAnyRoot() {
        set("dimensions.nether.unlock-conditions.logic", "ANY");
        rules("nether", r("id", "z", "type", "mob_kills", "entity", "ZOMBIE", "amount", 0),
                r("id", "g", "type", "group", "logic", "ALL", "conditions", List.of()));
        server.kill(steve, EntityType.ZOMBIE);
        assertFalse(open("nether"));
        console("gatekeeper condition add nether villager_trades t 1");
        server.trade(steve);
        assertTrue(open("nether"));
    }

    @Test
    void calendarDatesOpenWhenPastStayShutInTheFutureAndWarnOnceWhenInvalid() {
        rules("nether", r("id", "p", "type", "calendar_date", "date", "2000-01-01T00:00", "timezone", "UTC"));
        set("dimensions.the_end.unlock-conditions.logic", "ANY");
        rules("the_end", r("id", "f", "type", "calendar_date", "date", "2999-01-01T00:00"),
                r("id", "bad", "type", "calendar_date", "date", "soon"));
        assertTrue(open("nether"));
        assertFalse(open("the_end"));
        assertFalse(open("the_end"));
        assertEquals(1, count(server.lines, "[GateKeeper] WARNING: Invalid calendar_date rule ('soon'"));
    }

    @Test
    void playedDaysWorldDaysAndAnyListedItemCombineInNestedGroups() {
        rules("nether", r("id", "pd", "type", "played_days", "amount", 2),
                r("id", "g", "type", "group", "logic", "ANY", "conditions", List.of(
                        r("id", "wd", "type", "world_days", "amount", 2),
                        r("id", "h", "type", "group", "conditions", List.of(
                                r("id", "it", "type", "inventory_item", "materials", List.of("EMERALD", "DIAMOND")))))));
        World world = server.getWorld(Environment.NORMAL);
        world.setFullTime(48000);
        steve.setStatistic(Statistic.PLAY_ONE_MINUTE, 47999);
        assertFalse(open("nether"));
        steve.setStatistic(Statistic.PLAY_ONE_MINUTE, 48000);
        assertTrue(open("nether"));
        world.setFullTime(47999);
        assertFalse(open("nether"));
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND));
        assertTrue(open("nether"));
    }

    @Test
    void mobAndBlockGroupsMatchOnlyTheirMembers() {
        rules("nether", r("id", "m", "type", "mob_kills", "mob-group", "hostile", "amount", 9),
                r("id", "s", "type", "blocks_mined", "group", "stone", "amount", 9));
        server.kill(steve, EntityType.ZOMBIE);
        server.kill(steve, EntityType.COW);
        server.mine(steve, Material.GRANITE, null, 1);
        server.mine(steve, Material.DIRT, null, 1);
        assertEquals("1 1", progress(steve, "nether", "m", "s"));
    }

    @Test
    void conditionsFallBackToLegacyGoalsOnlyWhileTheRuleListIsEmpty() {
        set("dimensions.nether.unlock-conditions.days-passed", 2);
        set("dimensions.nether.unlock-conditions.required-item", "DIAMOND");
        set("dimensions.nether.unlock-conditions.mob-type", "ZOMBIE");
        set("dimensions.nether.unlock-conditions.mob-amount", 3);
        ConditionEngine engine = plugin.getConditionEngine();
        assertEquals(List.of("legacy_world_age", "legacy_item", "legacy_mob"),
                engine.conditions("nether").stream().map(rule -> rule.get("id")).toList());
        rules("nether", r("id", "g", "type", "group", "conditions", List.of()));
        assertEquals(List.of(), engine.conditions("nether"));
    }

    @Test
    void completionPercentCapsEachRuleAtItsAmount() {
        rules("nether", r("id", "a", "type", "mob_kills", "entity", "ZOMBIE", "amount", 2),
                r("id", "b", "type", "blocks_mined", "material", "STONE", "amount", 2));
        plugin.getPlayersConfig().set("players." + steve.getUniqueId() + ".progress.nether.a", 9);
        assertEquals(50, plugin.getConditionEngine().completionPercent(steve, "nether"));
    }
}
