/*
 * Kills of the configured mob count toward a locked Nether. With two zombies required, the first
 * kill must report 1/2 in chat and in /gatekeeper progress. The second must announce the unlock,
 * open the portal and make the progress and remaining placeholders read 2 and 0.
 */
package Tallador.gateKeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.World.Environment;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

class MobKillListenerTest extends ServerTest {

    @Test
    void killsCountInALockedDimensionAndUnlockItAtTheAmount() {
        set("dimensions.nether.enabled", false);
        set("dimensions.nether.unlock-conditions.mob-type", "ZOMBIE");
        set("dimensions.nether.unlock-conditions.mob-amount", 2);
        server.kill(steve, EntityType.ZOMBIE);
        // Only the newest chat line is checked, so the count message must be the last thing this
        // kill sends.
        assertTrue(steve.seen.get(steve.seen.size() - 1).contains(": 1/2, 1 to go."), text(steve.seen));
        assertTrue(text(as(steve, "gatekeeper progress")).contains("Kill: ZOMBIE: 1/2"));
        server.kill(steve, EntityType.ZOMBIE);
        assertTrue(steve.seen.get(steve.seen.size() - 1).endsWith(" is now unlocked!"), text(steve.seen));
        assertTrue(server.portal(steve, Environment.NETHER));
        assertEquals("2 0", PlaceholderAPI.setPlaceholders(steve, "%gatekeeper_progress_nether% %gatekeeper_remaining_nether%"));
    }
}
