/*
 * Checks how the plugin decides access and what it reports: legacy goals under requirement-mode,
 * bypass permissions, enabled dimensions, the several stored forms of an unlock flag, kill
 * progress modes, reloaded messages, the boss bar over ticks and PlaceholderAPI values. Legacy
 * goals are written under LEGACY, and access is tested either by asking the plugin directly or
 * through a portal attempt on the test server.
 */
package Tallador.gateKeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.World.Environment;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class GateKeeperTest extends ServerTest {
    private static final String LEGACY = "dimensions.nether.unlock-conditions.";

    private boolean open(Player player, String dimension) {
        return plugin.isDimensionUnlocked(player, dimension);
    }

    private String last(Player player) {
        return player.seen.get(player.seen.size() - 1);
    }

    @Test
    void legacyGoalsUnlockOnAnyOneOfThemOrOnlyOnAllOfThem() {
        set(LEGACY + "days-passed", 2);
        set(LEGACY + "required-item", "DIAMOND");
        set(LEGACY + "mob-type", "ZOMBIE");
        set(LEGACY + "mob-amount", 3);
        assertTrue(as(steve, "gatekeeper status").contains("[GateKeeper] Nether: LOCKED"));
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND));
        assertTrue(as(steve, "gatekeeper status").contains("[GateKeeper] Nether: UNLOCKED"));
        set("settings.requirement-mode", "ALL");
        plugin.getPlayersConfig().set("players.Steve.nether.kills.ZOMBIE", 3);
        assertFalse(server.portal(steve, Environment.NETHER));
        server.getWorld(Environment.NORMAL).setFullTime(48000);
        assertTrue(server.portal(steve, Environment.NETHER));
    }

    @Test
    void bypassPermissionsAndAnEnabledDimensionLetPlayersThrough() {
        // The permission names a dimension or uses *, and the_end can also be written as end, as
        // Steve's End portal shows.
        Player all = server.join("All");
        all.addPermission("gatekeeper.bypass.*");
        Player nether = server.join("Nether");
        nether.addPermission("gatekeeper.bypass.nether");
        Player end = server.join("End");
        end.addPermission("gatekeeper.bypass.the_end");
        steve.addPermission("gatekeeper.bypass.end");
        assertTrue(server.portal(steve, Environment.THE_END));
        assertFalse(server.portal(steve, Environment.NETHER));
        assertTrue(open(all, "nether") && open(all, "the_end"));
        assertTrue(open(nether, "nether") && !open(nether, "the_end"));
        assertTrue(open(end, "the_end") && !open(end, "nether"));
        set("dimensions.nether.enabled", true);
        assertTrue(server.portal(steve, Environment.NETHER));
        assertTrue(open(end, "nether"));
    }

    @Test
    void flagsOfEveryShapeThenTheGlobalFlagThenRulesDecideBeforeLegacyGoals() {
        FileConfiguration players = plugin.getPlayersConfig();
        String uuid = steve.getUniqueId().toString();
        assertFalse(open(steve, "nether"));
        console("gatekeeper condition add nether mob_kills z 1 entity=ZOMBIE");
        for (String path : List.of("players." + uuid + ".access.nether", "players.Steve.access.nether",
                "players." + uuid + ".nether", "players.Steve.nether")) {
            players.set(path, true);
            assertTrue(open(steve, "nether"), path);
            players.set(path, null);
        }
        players.set("global.nether.unlocked", true);
        assertFalse(open(steve, "nether"));
        set("settings.mode", "GLOBAL");
        assertTrue(open(steve, "nether"));
        set("settings.mode", "INDIVIDUAL");
        set(LEGACY + "required-item", "DIAMOND");
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND));
        assertFalse(open(steve, "nether"));
        server.kill(steve, EntityType.ZOMBIE);
        assertTrue(open(steve, "nether"));
    }

    @Test
    void bothModeCountsTheSmallerOfPersonalAndGlobalKills() {
        set("settings.progress.mode", "BOTH");
        plugin.getPlayersConfig().set("players." + steve.getUniqueId() + ".progress.nether.kills.ZOMBIE", 5);
        plugin.getPlayersConfig().set("global.nether.kills.ZOMBIE", 12);
        assertEquals(5, plugin.getMobKills(steve, "nether", "zombie"));
        plugin.getPlayersConfig().set("global.nether.kills.ZOMBIE", 3);
        assertEquals(3, plugin.getMobKills(steve, "nether", "zombie"));
    }

    @Test
    void globalModePoolsLegacyKillsAndUnlocksEveryone() {
        set("settings.progress.mode", "GLOBAL");
        set(LEGACY + "mob-type", "ZOMBIE");
        set(LEGACY + "mob-amount", 3);
        Player finn = server.join("Finn");
        server.kill(steve, EntityType.ZOMBIE);
        server.kill(steve, EntityType.ZOMBIE);
        assertFalse(server.portal(finn, Environment.NETHER));
        server.kill(finn, EntityType.ZOMBIE);
        assertTrue(last(finn).endsWith(" is now unlocked!"), text(finn.seen));
        assertTrue(server.portal(steve, Environment.NETHER));
        assertEquals("3 0", PlaceholderAPI.setPlaceholders(steve, "%gatekeeper_progress_nether% %gatekeeper_remaining_nether%"));
    }

    @Test
    void bothModeGivesEachPlayerTheirOwnLegacyKillCount() {
        set("settings.progress.mode", "BOTH");
        set(LEGACY + "mob-type", "ZOMBIE");
        set(LEGACY + "mob-amount", 3);
        Player finn = server.join("Finn");
        server.kill(steve, EntityType.ZOMBIE);
        server.kill(steve, EntityType.ZOMBIE);
        server.kill(finn, EntityType.ZOMBIE);
        assertEquals("2 1", PlaceholderAPI.setPlaceholders(steve, "%gatekeeper_progress_nether% ")
                + PlaceholderAPI.setPlaceholders(finn, "%gatekeeper_progress_nether%"));
    }

    @Test
    void reloadKeepsAnEditedMessageAndAddsTheKeysTheFileLacks() throws Exception {
        // The file keeps only the prefix and one message. Status still shows the default state
        // text, now under the new prefix.
        Files.writeString(data("messages.yml").toPath(), "prefix: '[GK] '\ncommands:\n  reload-success: Done.\n");
        assertEquals(List.of("[GK] Done."), console("gatekeeper reload"));
        assertTrue(as(steve, "gatekeeper status").contains("[GK] Nether: LOCKED"));
    }

    @Test
    void bossBarFollowsTheNextLockedDimensionAndGoesAwayWhenAllIsOpenOrOnLeaving() {
        console("gatekeeper condition add nether mob_kills z 2 entity=ZOMBIE");
        console("gatekeeper condition add the_end mob_kills b 1 entity=BLAZE");
        Player alex = server.join("Alex");
        server.kill(steve, EntityType.ZOMBIE);
        server.tick(19);
        assertFalse(server.lines.stream().anyMatch(line -> line.contains("bossbar")));
        server.tick(1);
        assertEquals("bossbar: Nether progress: 50% (BLUE)", last(steve));
        assertEquals("bossbar: Nether progress: 0% (BLUE)", last(alex));
        server.kill(steve, EntityType.ZOMBIE);
        server.quit("Alex");
        server.tick(39);
        assertFalse(last(steve).startsWith("bossbar"));
        server.tick(1);
        assertTrue(last(steve).startsWith("bossbar: The End progress: 0%"), last(steve));
        assertEquals("bossbar removed", last(alex));
        server.kill(steve, EntityType.BLAZE);
        server.tick(40);
        assertEquals("bossbar removed", last(steve));
    }

    @Test
    void placeholdersReportModeLegacyKillGoalsAndRules() {
        set(LEGACY + "mob-type", "ZOMBIE");
        set(LEGACY + "mob-amount", 3);
        console("gatekeeper condition add the_end mob_kills sk 2 entity=SKELETON");
        server.kill(steve, EntityType.ZOMBIE);
        server.kill(steve, EntityType.SKELETON);
        server.kill(steve, EntityType.SKELETON);
        assertEquals("INDIVIDUAL false 1 3 2 ZOMBIE | true true 0 NONE | 2 2 true",
                PlaceholderAPI.setPlaceholders(steve, "%gatekeeper_mode% %gatekeeper_unlocked_nether% "
                        + "%gatekeeper_progress_nether% %gatekeeper_required_nether% %gatekeeper_remaining_nether% "
                        + "%gatekeeper_mob_nether% | %gatekeeper_unlocked_the_end% %gatekeeper_unlocked_end% "
                        + "%gatekeeper_required_end% %gatekeeper_mob_the_end% | %gatekeeper_rule_the_end_sk_progress% "
                        + "%gatekeeper_rule_the_end_sk_required% %gatekeeper_rule_the_end_sk_complete%"));
    }
}
