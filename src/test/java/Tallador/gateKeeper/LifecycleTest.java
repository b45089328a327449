/*
 * Checks enabling and stopping against one server. Enabling must write config.yml, both message
 * files and players.yml, keep pearl protection on by default, show a locked Nether in /gatekeeper
 * status and give INDIVIDUAL from the mode placeholder. Stopping must save Steve's kill under the
 * legacy mob rule to players.yml.
 */
package Tallador.gateKeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void enablingWritesTheDataFilesAndRegistersEverythingAndDisablingSavesPlayers() throws Exception {
        for (String file : new String[]{"config.yml", "messages.yml", "messages_ru.yml", "players.yml"}) {
            assertTrue(data(file).isFile(), file);
        }
        assertTrue(read("config.yml").contains("protect-ender-pearls: true"));
        assertTrue(text(as(steve, "gatekeeper status")).contains("Nether: LOCKED"));
        assertEquals("INDIVIDUAL", PlaceholderAPI.setPlaceholders(steve, "%gatekeeper_mode%"));
        set("dimensions.nether.unlock-conditions.mob-type", "ZOMBIE");
        set("dimensions.nether.unlock-conditions.mob-amount", 5);
        // The five-zombie rule is set after enabling, so this one kill leaves it at 1 of 5 rather
        // than unlocking the Nether.
        server.kill(steve, EntityType.ZOMBIE);
        server.stop();
        assertTrue(read("players.yml").contains("legacy_mob: 1"), read("players.yml"));
    }
}
