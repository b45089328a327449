/*
 * Drives the /gatekeeper command and checks the chat lines it returns for usage, reload, unlock
 * and lock, status, condition add and set, the Russian language and tab completion. Each test
 * sends a command as Steve, as an admin or from the console, compares the replies, and then looks
 * for the effects in the condition engine, in config.yml or in logs/audit.log. The helper edit
 * changes a data file on disk before a reload, and rule fetches one stored Nether rule by its ID.
 */
package Tallador.gateKeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CommandTest extends ServerTest {

    /**
     * Every plugin reply starts with this prefix; only the plugin.yml usage line for an unknown
     * subcommand comes without it.
     */
    private static final String P = "[GateKeeper] ";

    /**
     * Only the first match is replaced, and replaceFirst reads from as a regular expression. A dot
     * in the search text therefore matches any character, and it still matches the literal dot.
     */
    private void edit(String file, String from, String to) throws Exception {
        Files.writeString(data(file).toPath(), read(file).replaceFirst(from, to));
    }

    /**
     * conditions() also lists rules nested in groups, marked with _group_id, so the stone rule
     * added with parent=grp is found here. If the ID is missing, orElseThrow fails the test at
     * this lookup.
     */
    private Map<?, ?> rule(String id) {
        return plugin.getConditionEngine().conditions("nether").stream()
                .filter(r -> id.equals(r.get("id"))).findFirst().orElseThrow();
    }

    /**
     * The bare command gets the plugin's own usage line. An unknown word such as fly gets the
     * plugin.yml usage text, which has no prefix.
     */
    @Test
    void noArgumentsGivesUsageAndAnUnknownSubcommandThePluginYmlUsage() {
        assertEquals(List.of(P + "Usage: /gatekeeper <status [player]|progress|settings|reload|unlock <player> <dimension>|lock <player> <dimension>|condition add|set ...>"),
                as(steve, "gatekeeper"));
        assertEquals(List.of("/gatekeeper <reload|settings|progress|goals|status [player]|unlock|lock <player> <nether|the_end>|condition add|set ...>"),
                as(steve, "gatekeeper fly"));
    }

    @Test
    void reloadReadsConfigMessagesAndPlayersFromDiskAndAuditsButNeedsAdmin() throws Exception {
        assertEquals(List.of(P + "You don't have permission to do that."), as(steve, "gatekeeper reload"));
        // The leading space matches an indented key, and the first such key in config.yml must be
        // the Nether's for Steve's status to read UNLOCKED after the reload.
        edit("config.yml", " enabled: false", " enabled: true");
        edit("messages.yml", "Configuration, messages and player data reloaded.", "Fresh.");
        // Bob's entry is keyed by name under access, and it replaces the whole players.yml file.
        // The console can see it only once the reload has read it back.
        Files.writeString(data("players.yml").toPath(), "players:\n  Bob:\n    access:\n      the_end: true\n");
        assertEquals(List.of(P + "Fresh."), as(admin("Alex"), "gatekeeper reload"));
        assertTrue(text(as(steve, "gatekeeper status")).contains("Nether: UNLOCKED"));
        assertTrue(text(console("gatekeeper status Bob")).contains("The End: UNLOCKED"));
        // The log text is passed as the failure message, so a failed check shows what was logged
        // instead.
        assertTrue(read("logs/audit.log").contains(" action=RELOAD detail="), read("logs/audit.log"));
    }

    @Test
    void unlockAndLockTellSenderAndTargetAndAreAudited() throws Exception {
        Player alex = admin("Alex");
        assertEquals(List.of(P + "Nether for Steve is now UNLOCKED."), as(alex, "gatekeeper unlock Steve nether"));
        assertEquals(P + "An admin has unlocked Nether for you.", steve.seen.get(steve.seen.size() - 1));
        assertTrue(plugin.isDimensionUnlocked(steve, "nether"));
        assertEquals(List.of(P + "Nether for Steve is now LOCKED."), as(alex, "gatekeeper LOCK Steve NETHER"));
        assertEquals(P + "An admin has locked Nether for you.", steve.seen.get(steve.seen.size() - 1));
        assertFalse(plugin.isDimensionUnlocked(steve, "nether"));
        String audit = read("logs/audit.log");
        assertTrue(audit.contains(" actor=Alex action=MANUAL_UNLOCK detail=Steve/nether"), audit);
        assertTrue(audit.contains(" actor=Alex action=MANUAL_LOCK detail=Steve/nether"), audit);
    }

    @Test
    void unlockAndLockRefuseMissingArgumentsAnUnknownDimensionAndNonAdmins() {
        // The console gives a player but no dimension, and gets the shared missing-arguments
        // usage.
        assertEquals(List.of(P + "Missing arguments. Usage: /gatekeeper unlock <player> (unlock and lock also take <nether|the_end>)"),
                console("gatekeeper unlock Steve"));
        // "end" is not accepted as a dimension name here; only nether and the_end are.
        assertEquals(List.of(P + "Unknown dimension. Use nether or the_end."), console("gatekeeper lock Steve end"));
        assertEquals(List.of(P + "You don't have permission to do that."), as(steve, "gatekeeper unlock Steve nether"));
        // None of the refused calls writes an audit entry, so the log file is never created.
        assertFalse(data("logs/audit.log").exists());
    }

    @Test
    void statusShowsOwnAndOthersOnlineOrOfflineWithPermission() {
        assertEquals(List.of(P + "Access of Steve:", P + "Nether: LOCKED", P + "The End: LOCKED"), as(steve, "gatekeeper status"));
        console("gatekeeper unlock Steve the_end");
        // Bob is unlocked without ever joining, and the status check below reads him back as an
        // offline player.
        console("gatekeeper unlock Bob nether");
        Player alex = admin("Alex");
        assertEquals(List.of(P + "Access of Steve:", P + "Nether: LOCKED", P + "The End: UNLOCKED"), as(alex, "gatekeeper status Steve"));
        assertEquals(List.of(P + "Access of Bob:", P + "Nether: UNLOCKED", P + "The End: LOCKED"), as(alex, "gatekeeper status Bob"));
    }

    @Test
    void statusRefusesTheConsoleWithoutANameAndANameWithoutPermission() {
        // The console has no own status, so it must name a player.
        assertEquals(List.of(P + "Missing arguments. Usage: /gatekeeper status <player> (unlock and lock also take <nether|the_end>)"),
                console("gatekeeper status"));
        // Steve lacks the permission even when the name he gives is his own.
        assertEquals(List.of(P + "You don't have permission to see another player's status."), as(steve, "gatekeeper status Steve"));
    }

    @Test
    void conditionAddAtRootAndIntoAGroupAndSetSaveAuditAndReopenTheRuleList() throws Exception {
        set("dimensions.nether.unlock-conditions.conditions",
                List.of(Map.of("id", "grp", "type", "group", "logic", "ANY", "conditions", List.of())));
        Player alex = admin("Alex");
        assertEquals(List.of(P + "You don't have permission to do that."), as(steve, "gatekeeper condition add nether mob_kills z 5"));
        // "rule" works as another name for condition and gets the condition add usage.
        assertTrue(as(alex, "gatekeeper rule add nether").get(0).startsWith(P + "Usage: /gatekeeper condition add <dimension>"));
        // The ID Zombies is stored in lower case and entity=zombie in upper case. A player who
        // adds a rule also gets a menu line, while the console gets only the confirmation.
        List<String> shown = as(alex, "gatekeeper condition add nether mob_kills Zombies 5 entity=zombie");
        assertEquals(P + "Rule zombies added to Nether.", shown.get(0));
        assertTrue(shown.get(1).startsWith("menu: "), text(shown));
        assertEquals(List.of(P + "Rule stone added to Nether."), console("gatekeeper condition add nether blocks_mined stone 3 parent=grp"));
        assertEquals("ZOMBIE", rule("zombies").get("entity"));
        assertEquals("grp", rule("stone").get("_group_id"));
        assertEquals(List.of(P + "Rule zombies in Nether updated."), console("gatekeeper condition set nether zombies mob_kills 9"));
        // The amount is kept as the Integer 9, so comparing it with an int works.
        assertEquals(9, rule("zombies").get("amount"));
        String config = read("config.yml");
        // Both the added rule and the edited amount are saved to config.yml on disk.
        assertTrue(config.contains("id: stone") && config.contains("amount: 9"), config);
        String audit = read("logs/audit.log");
        // The audit action tells the add from the edit, and a console sender is logged as CONSOLE.
        assertTrue(audit.contains(" actor=Alex action=RULE_ADD_COMMAND detail=nether/zombies type=mob_kills amount=5"), audit);
        assertTrue(audit.contains(" actor=CONSOLE action=RULE_EDIT_COMMAND detail=nether/zombies type=mob_kills amount=9"), audit);
    }

    @Test
    void setKeepsSameTypePropertiesAndDropsThemOnATypeChangeButScope() {
        console("gatekeeper condition add nether mob_kills zombies 5 entity=HUSK scope=global");
        console("gatekeeper condition set nether zombies mob_kills 6");
        assertEquals("HUSK", rule("zombies").get("entity"));
        console("gatekeeper condition set nether zombies blocks_mined 6");
        Map<?, ?> edited = rule("zombies");
        assertFalse(edited.containsKey("entity"), edited.toString());
        assertEquals("STONE", edited.get("material"));
        assertEquals("GLOBAL", edited.get("scope"));
    }

    /**
     * Each row is a command tail and the reason expected after "The rule was not saved: ". Every
     * row uses the ID a, so one check can prove that nothing was saved. "Entity=STRAY" counts as a
     * repeat of entity even though its case differs.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
            "add overworld mob_kills a 1 | Use nether or the_end.",
            "add nether mob_kills a.b 1 | Rule ID must use 1-40 letters, numbers, _ or -.",
            "add nether dragon_kills a 1 | Unknown rule type: dragon_kills",
            "add nether mob_kills a ten | Amount must be a positive whole number.",
            "add nether mob_kills a 0 | Amount must be at least 1.",
            "add nether mob_kills a 1 entity | Properties must use key=value, for example material=DIRT.",
            "add nether mob_kills a 1 entity=HUSK Entity=STRAY | Property repeated: entity",
            "add nether played_days a 1 material=DIRT | Property 'material' does not apply to played_days.",
            "add nether mob_kills a 1 parent=zombies | Parent must be an existing group ID; parent= is only allowed when adding.",
            "add nether mob_kills zombies 1 | A rule or group with this ID already exists.",
            "set nether a mob_kills 1 | No condition with ID 'a' exists in nether.",
            "add nether mob_kills a 1 entity=UNICORN | Unknown entity type: UNICORN",
            "add nether mob_kills a 1 mob-group=bosses | Unknown or empty mob group: bosses",
            "add nether items_mined a 1 material=MITHRIL | Unknown material: MITHRIL",
            "add nether blocks_mined a 1 material=DIAMOND | DIAMOND is not a block material.",
            "add nether inventory_item a 1 material=WATER | WATER is not an item material.",
            "add nether blocks_mined a 1 group=ores | Unknown or empty block group: ores",
            "add nether calendar_date a 1 date=tomorrow | date must be ISO local date or date-time, e.g. 2030-01-01T00:00:00.",
            "add nether calendar_date a 1 timezone=Mars/Base | Unknown time-zone ID: Mars/Base",
            "add nether villager_trades a 1 scope=team | scope must be AUTO, INDIVIDUAL, GLOBAL or BOTH.",
            "add nether mob_kills a 1 entities=, | entities list cannot be empty."})
    void conditionRefusesEachInvalidPartWithItsReason(String line, String reason) {
        // The zombies rule is seeded so that the duplicate-ID row has an existing ID to hit, and
        // the parent row names a rule that is not a group.
        console("gatekeeper condition add nether mob_kills zombies 5");
        assertEquals(List.of(P + "The rule was not saved: " + reason), console("gatekeeper condition " + line));
        assertFalse(plugin.getConditionEngine().hasNodeId("nether", "a"));
    }

    @Test
    void russianLanguageTranslatesMessagesAndConditionErrors() {
        set("settings.language", "RU");
        // With RU, the header, the dimension names, the state words, the permission text and the
        // reason after the not-saved prefix all change.
        assertEquals(List.of(P + "Доступ игрока Steve:", P + "Незер: ЗАКРЫТ", P + "Энд: ЗАКРЫТ"), as(steve, "gatekeeper status"));
        assertEquals(List.of(P + "У вас нет прав на это."), as(steve, "gatekeeper reload"));
        assertEquals(List.of(P + "Условие не сохранено: Неизвестный тип моба: UNICORN"),
                console("gatekeeper condition add nether mob_kills a 1 entity=UNICORN"));
    }

    @Test
    void tabCompletesSubcommandsDimensionsTypesIdsPropertiesAndPlayers() {
        // Alex joins so that player names have two candidates. Steve is offered admin subcommands
        // too, which shows that completion does not filter by permission.
        admin("Alex");
        console("gatekeeper condition add nether mob_kills zombies 5");
        assertEquals(List.of("reload", "unlock", "lock", "status", "progress", "settings", "condition"), server.tabComplete(steve, "gatekeeper "));
        assertEquals(List.of("add", "set"), server.tabComplete(steve, "gatekeeper rule "));
        // Matching ignores case: T gives the_end, and further on, a gives Alex.
        assertEquals(List.of("the_end"), server.tabComplete(steve, "gatekeeper condition add T"));
        assertEquals(List.of("nether", "the_end"), server.tabComplete(steve, "gatekeeper lock Steve "));
        assertEquals(List.of("items_mined", "inventory_item"), server.tabComplete(steve, "gatekeeper condition add nether i"));
        assertEquals(List.of("zombies"), server.tabComplete(steve, "gatekeeper condition set nether "));
        // end is not a dimension, so no rule IDs are offered.
        assertEquals(List.of(), server.tabComplete(steve, "gatekeeper condition set end z"));
        // These are the properties that blocks_mined offers, in the order the plugin lists them.
        assertEquals(List.of("material=", "materials=", "group=", "parent=", "scope="),
                server.tabComplete(steve, "gatekeeper condition add nether blocks_mined b 3 "));
        // The set form offers properties for the new type, so only timezone= matches t for
        // calendar_date.
        assertEquals(List.of("timezone="), server.tabComplete(steve, "gatekeeper condition set nether zombies calendar_date 1 t"));
        assertEquals(List.of("Alex"), server.tabComplete(steve, "gatekeeper status a"));
        assertEquals(List.of("Steve", "Alex"), server.tabComplete(steve, "gatekeeper unlock "));
    }
}
