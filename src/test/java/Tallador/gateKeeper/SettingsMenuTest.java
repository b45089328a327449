/*
 * Walks an operator, Alex, through the /gatekeeper settings menu by slot clicks and checks each
 * screen, the saved config.yml and the audit log. Screens are read as chat lines of the form
 * "slot: label", headed by "menu: title". Each test starts with Alex joined and the home menu
 * open. Slot 11 on the home menu opens the Nether's rule list when it has rules and the legacy
 * editor otherwise. On confirm screens, 11 applies and 15 backs out.
 */
package Tallador.gateKeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SettingsMenuTest extends ServerTest {
    /**
     * Set again before each test; every click helper acts on him.
     */
    Player alex;

    @BeforeEach
    void openSettings() {
        alex = admin("Alex");
        as(alex, "gatekeeper settings");
    }

    /**
     * Slots are clicked in the order given, so later numbers act on whatever screen the earlier
     * ones opened. Only the chat those clicks produced is returned, such as "menu closed".
     */
    private String click(int... slots) {
        int before = alex.seen.size();
        for (int slot : slots) server.click(alex, slot, false);
        return text(alex.seen.subList(before, alex.seen.size()));
    }

    /**
     * Walks back from the newest chat line to the latest "menu: " header and returns from there to
     * the end. A menu must have been shown first, or the index runs below zero and get throws.
     */
    private String menu() {
        int i = alex.seen.size();
        while (!alex.seen.get(--i).startsWith("menu: ")) { }
        return text(alex.seen.subList(i, alex.seen.size()));
    }

    private void has(String in, String... parts) {
        // The failure message gives both the missing part and the whole text.
        for (String part : parts) assertTrue(in.contains(part), part + " not in:\n" + in);
    }

    /**
     * Steve's count on the Nether rule with id zombies, which tests add by command before killing.
     */
    private int zombies() {
        return plugin.getConditionEngine().getConditionProgress(steve, "nether", "zombies");
    }

    @Test
    void homeMenuSwitchesModeLanguageAndProtectionsSavingAndAuditingEach() throws Exception {
        has(menu(), "menu: GateKeeper Settings", "4: Progress mode: INDIVIDUAL", "6: Language: English",
                "18: Protect Nether portal creation: ON", "22: Protect Ender Pearl travel: ON", "26: Close");
        // Each click saves to config.yml at once and is audited, as the checks below require.
        click(4, 18, 20, 22);
        has(menu(), "4: Progress mode: GLOBAL", "18: Protect Nether portal creation: OFF",
                "20: Protect End portal frames: OFF", "22: Protect Ender Pearl travel: OFF");
        has(read("config.yml"), "mode: GLOBAL", "protect-nether-portal-creation: false",
                "protect-end-portal-frames: false", "protect-ender-pearls: false");
        // Slot 6 switches to Russian and the menu redraws in it; slot 4 then flips the mode back
        // from GLOBAL to INDIVIDUAL.
        click(6, 4);
        has(menu(), "menu: Настройки GateKeeper", "4: Режим прогресса: INDIVIDUAL", "6: Язык: Русский");
        has(read("config.yml"), "language: RU", "mode: INDIVIDUAL");
        has(read("logs/audit.log"), "actor=Alex action=MODE_CHANGE detail=GLOBAL",
                "actor=Alex action=SETTING_CHANGE detail=settings.protect-nether-portal-creation=false",
                "action=SETTING_CHANGE detail=settings.protect-ender-pearls=false",
                "actor=Alex action=LANGUAGE_CHANGE detail=RU", "action=MODE_CHANGE detail=INDIVIDUAL");
        assertEquals("menu closed", click(26));
    }

    @Test
    void settingsIsForPlayersWithAdminOnly() {
        // Each refusal is the only line shown: the console because settings needs a player, Steve
        // because he is not an operator.
        assertEquals(List.of("[GateKeeper] Only a player can do that."), console("gatekeeper settings"));
        assertEquals(List.of("[GateKeeper] You don't have permission to do that."), as(steve, "gatekeeper settings"));
    }

    @Test
    void announcementTogglesFlipEachSettingAndGoBack() throws Exception {
        set("settings.announcements.firework-enabled", null);
        click(16);
        has(menu(), "menu: Unlock announcements", "10: BossBar: ON", "12: Title and subtitle: ON",
                "14: Unlock sound: ON", "16: Firework (optional): OFF");
        // One click each inverts the four toggles; the firework setting was removed before the
        // menu opened, so it goes from OFF to ON.
        click(10, 12, 14, 16);
        has(menu(), "10: BossBar: OFF", "12: Title and subtitle: OFF", "14: Unlock sound: OFF", "16: Firework (optional): ON");
        has(read("config.yml"), "bossbar-enabled: false", "title-enabled: false", "sound-enabled: false", "firework-enabled: true");
        has(read("logs/audit.log"), "actor=Alex action=SETTING_CHANGE detail=settings.announcements.firework-enabled=true");
        click(22);
        has(menu(), "menu: GateKeeper Settings");
    }

    @Test
    void legacyEditorChangesEachValueAndTheBuilderTurnsThemIntoRules() throws Exception {
        // The held diamond is what slot 29 takes as the required item.
        alex.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
        click(11);
        has(menu(), "menu: Settings: Nether", "10: Unlocked by default: false", "13: Condition logic: ANY",
                "22: World age (days): 0", "29: Required inventory item: NONE", "31: Required mob: NONE");
        // Slot 10 sets unlocked by default and 13 turns ANY to ALL. Slots 20 and 24 adjust the
        // world age, which ends at 1 day. Slot 29 takes the diamond, and 31 clicked twice steps
        // the mob from NONE through ZOMBIE to SKELETON.
        click(10, 13, 20, 24, 24, 20, 29, 31, 31);
        has(menu(), "10: Unlocked by default: true", "13: Condition logic: ALL", "22: World age (days): 1",
                "29: Required inventory item: DIAMOND", "31: Required mob: SKELETON");
        // The other click kind clears the item and the mob back to NONE.
        server.click(alex, 29, true);
        server.click(alex, 31, true);
        has(menu(), "29: Required inventory item: NONE", "31: Required mob: NONE");
        // One click on 31 from NONE gives ZOMBIE again. Slots 38 and 42 move the required kills,
        // ending at 1, and 13 turns the logic back to ANY.
        click(31, 38, 42, 42, 38, 13);
        has(menu(), "31: Required mob: ZOMBIE", "40: Required kills: 1", "13: Condition logic: ANY");
        has(read("logs/audit.log"), "actor=Alex action=LEGACY_SETTING_CHANGE detail=nether/slot=24");
        // Slot 7 builds rules from the legacy values: only world age and zombie kills become
        // rules, under root logic ANY.
        click(7);
        has(menu(), "menu: Conditions: Nether (1/1)", "4: Root logic: ANY", "9: world_age | Type: world_days | Target: ANY | Amount: 1",
                "10: mob_kills | Type: mob_kills | Target: ZOMBIE | Amount: 1");
        assertFalse(menu().contains("11: "));
        has(read("config.yml"), "id: world_age", "entity: ZOMBIE", "logic: ANY", "enabled: true");
        has(read("logs/audit.log"), "actor=Alex action=RULES_IMPORT detail=nether");
        assertEquals(2, plugin.getConditionEngine().conditions("nether").size());
    }

    @Test
    void ruleListTogglesLogicAddsRulesAndGroupsSuggestsAndResetsProgress() throws Exception {
        as(alex, "gatekeeper condition add nether mob_kills zombies 5 entity=ZOMBIE");
        server.kill(steve, EntityType.ZOMBIE);
        // Slot 4 flips the root logic to ANY, and 47 adds rule_1 and opens its editor.
        click(4, 47);
        has(menu(), "menu: Edit condition: rule_1");
        // Slot 35 returns to the list, and 48 adds a group with logic ALL holding rule_2. New
        // rules start as 10 zombie kills.
        click(35, 48);
        has(menu(), "4: Root logic: ANY", "9: zombies", "10: rule_1 | Type: mob_kills | Target: ZOMBIE | Amount: 10",
                "11: rule_2 | Type: mob_kills | Target: ZOMBIE | Amount: 10 | Group group_1 / ALL");
        has(read("config.yml"), "logic: ANY", "id: rule_1", "id: group_1", "type: group");
        has(read("logs/audit.log"), "action=RULE_LOGIC_CHANGE detail=nether=ANY", "action=RULE_ADD detail=nether/rule_1",
                "action=RULE_GROUP_ADD detail=nether/group_1");
        // Closing posts clickable command suggestions, including one for 1000 dirt mined and one
        // for a calendar date.
        has(click(46), "menu closed",
                "[click: /gatekeeper condition add nether blocks_mined dirt_1000 1000 material=DIRT]",
                "[click: /gatekeeper condition add nether calendar_date release_date 1 date=2030-01-01T00:00:00 timezone=Pacific/Honolulu]");
        assertEquals(1, zombies());
        as(alex, "gatekeeper settings");
        // Slot 50 asks to reset the whole Nether's progress. Backing out with 15 keeps Steve's
        // kill, and the second try, confirmed with 11, clears it.
        click(11, 50);
        has(menu(), "menu: Confirm action", "13: Reset all dimension progress for all players?");
        click(15);
        assertEquals(1, zombies());
        click(50, 11);
        has(menu(), "menu: Conditions: Nether");
        assertEquals(0, zombies());
        // The reset drops the rule's progress from players.yml, while the rule itself stays in
        // config.yml.
        assertFalse(read("players.yml").contains("zombies"), read("players.yml"));
        has(read("config.yml"), "id: zombies");
        has(read("logs/audit.log"), "actor=Alex action=DIMENSION_PROGRESS_RESET detail=nether");
    }

    @Test
    void ruleEditorChangesTypeTargetScopeAmountResetsAndDeletes() throws Exception {
        as(alex, "gatekeeper condition add nether mob_kills zombies 5 entity=ZOMBIE");
        server.kill(steve, EntityType.ZOMBIE);
        // Slot 9 opens the zombies rule and 29 asks to reset its progress. Backing out keeps the
        // count at 1, and confirming then clears it.
        click(9, 29);
        has(menu(), "menu: Confirm action");
        click(15);
        has(menu(), "menu: Edit condition: zombies", "16: Tracking scope: INDIVIDUAL");
        assertEquals(1, zombies());
        click(29, 11);
        assertEquals(0, zombies());
        has(read("logs/audit.log"), "actor=Alex action=RULE_PROGRESS_RESET detail=nether/zombies");
        click(14);
        has(menu(), "14: Next target | SKELETON");
        // Stepping back twice from SKELETON reaches the peaceful mob group, which is saved as
        // mob-group.
        click(12, 12);
        has(read("config.yml"), "mob-group: peaceful");
        // Stepping forward lands on ZOMBIE again and removes mob-group. Slot 16 clicked twice
        // moves the scope from INDIVIDUAL to BOTH.
        click(14, 16, 16);
        has(menu(), "14: Next target | ZOMBIE", "16: Tracking scope: BOTH");
        assertFalse(read("config.yml").contains("mob-group: peaceful"));
        // From 5, one click on 24 and two +1 clicks on 23 reach 17, so 24 adds 10.
        click(24, 23, 23);
        has(menu(), "23: Amount: +1 | 17");
        // Slots 21 and 20 then take 11 off, leaving 6. Another click on 20 stops at 0 rather than
        // going below it.
        click(21, 20);
        has(menu(), "23: Amount: +1 | 6");
        click(20);
        has(menu(), "23: Amount: +1 | 0");
        has(read("logs/audit.log"), "actor=Alex action=RULE_EDIT detail=nether/zombies/slot=20");
        // Changing the type to blocks_mined resets the target to STONE and the amount to 1 but
        // keeps the scope.
        click(10);
        has(menu(), "10: Type: blocks_mined", "14: Next target | STONE", "16: Tracking scope: BOTH", "23: Amount: +1 | 1");
        // Slot 25 closes the menu and posts the set command matching the edited rule.
        has(click(25), "menu closed", "[click: /gatekeeper condition set nether zombies blocks_mined 1 material=STONE scope=BOTH]");
        as(alex, "gatekeeper settings");
        // Slot 11 opens the list, 9 the rule and 31 its delete confirm; confirming empties the
        // list, which shows its placeholder in slot 22.
        click(11, 9, 31);
        has(menu(), "menu: Confirm action", "13: Delete rule zombies");
        click(11);
        has(menu(), "menu: Conditions: Nether", "22: No rules yet.");
        assertFalse(read("config.yml").contains("zombies"));
        has(read("logs/audit.log"), "actor=Alex action=RULE_DELETE detail=nether/zombies");
    }

    @Test
    void ruleEditorSwitchesGroupLogicAddsToTheGroupAndMovesACalendarDate() throws Exception {
        // With no rules, 11 opens the legacy editor and 7 builds the rule list. Slot 48 adds a
        // group, and 9 opens rule_1 in it.
        click(11, 7, 48, 9);
        has(menu(), "menu: Edit condition: rule_1", "18: Group logic: ALL", "26: Add condition to this group");
        // Slot 18 flips the group to ANY, and 26 adds rule_2 to the same group, whose id is stored
        // on the rule as _group_id.
        click(18, 26);
        has(menu(), "menu: Edit condition: rule_2", "18: Group logic: ANY");
        assertEquals("group_1", plugin.getConditionEngine().conditions("nether").get(1).get("_group_id"));
        has(read("logs/audit.log"), "action=RULE_GROUP_LOGIC detail=nether/group_1",
                "action=RULE_GROUP_RULE_ADD detail=nether/group_1/rule_2");
        as(alex, "gatekeeper condition add nether calendar_date release 1 date=2030-01-01T00:00:00 timezone=UTC");
        click(11);
        has(menu(), "menu: Edit condition: release", "16: Timezone: UTC", "20: Date: -1 day");
        // The timezone steps from UTC to Europe/Moscow, and the date moves back one day, from
        // 2030-01-01 to 2029-12-31.
        click(16, 20);
        has(menu(), "16: Timezone: Europe/Moscow", "12: Previous target | 2029-12-31T00:00");
        // Two clicks on 24 each add a day, so 2029-12-31 becomes 2030-01-02.
        click(24, 24);
        has(read("config.yml"), "timezone: Europe/Moscow", "2030-01-02T00:00");
    }

    @Test
    void presetsApplyOnlyAfterConfirm() throws Exception {
        // Slot 13 opens presets and 9 picks Quick Test; nothing is applied until the confirm.
        click(13, 9);
        has(menu(), "menu: Apply preset?", "13: Quick Test");
        click(15);
        has(menu(), "menu: Progression presets");
        assertFalse(plugin.getConditionEngine().hasCustomConditions("nether"));
        click(9, 11);
        has(menu(), "menu: GateKeeper Settings");
        has(read("config.yml"), "id: test_zombie", "id: test_date", "id: test_end_zombie");
        has(read("logs/audit.log"), "actor=Alex action=PRESET_APPLY detail=Quick Test");
        // Each later preset replaces the rules of the last: this one drops test_zombie and sets
        // NETHER_THEN_END.
        click(13, 11, 11);
        String config = read("config.yml");
        has(config, "id: nether_zombies", "id: end_days", "unlock-order: NETHER_THEN_END");
        assertFalse(config.contains("test_zombie"));
        click(13, 13, 11);
        has(read("config.yml"), "id: hc_hostile", "id: hc_dragon");
        click(13, 15, 11);
        has(menu(), "4: Progress mode: GLOBAL");
        has(read("config.yml"), "id: community_either_goal", "logic: ANY", "id: community_end_wither");
        // Nested rules appear in the same conditions list, each marked with its group's logic.
        Map<?, ?> nested = plugin.getConditionEngine().conditions("nether").get(1);
        assertEquals("community_mob_goal", nested.get("id"));
        assertEquals("ANY", nested.get("_group_logic"));
    }

    @Test
    void clicksAreCancelledAndANonAdminIsClosedOut() {
        int cancelled = 0;
        click(13, 9);
        alex.setOp(false);
        assertEquals("menu closed", click(11));
        for (String line : server.lines) if (line.equals("cancelled: InventoryClickEvent")) cancelled++;
        // Two clicks made as operator and one made after op is removed are all cancelled. The last
        // closes the menu instead of applying the preset.
        assertEquals(3, cancelled);
        assertFalse(plugin.getConditionEngine().hasCustomConditions("nether"));
        assertFalse(text(alex.seen).contains("took "));
    }

    @Test
    void ruleListPagesHoldThirtySixRules() {
        List<Map<String, Object>> rules = new ArrayList<>();
        // 37 rules, one more than a page holds, with amounts 1 to 37.
        for (int i = 1; i <= 37; i++) rules.add(Map.of("id", "r" + i, "type", "villager_trades", "amount", i));
        set("dimensions.nether.unlock-conditions.conditions", rules);
        click(11);
        // Page 1 shows r1 to r36 in slots 9 to 44, and 53 pages forward.
        has(menu(), "menu: Conditions: Nether (1/2)", "44: r36 |", "53: Next page");
        assertFalse(menu().contains("r37"));
        // A second click on 53 stays on the last page, which holds r37 alone.
        click(53, 53);
        has(menu(), "(2/2)", "9: r37 |");
        assertFalse(menu().contains("  10: "));
        click(9);
        has(menu(), "menu: Edit condition: r37");
        // Slot 35 in the editor returns to the page the rule was opened from, and 45 pages back.
        click(35);
        has(menu(), "(2/2)");
        click(45);
        has(menu(), "(1/2)", "9: r1 |");
    }
}
