/*
 * Checks the objectives menu from /gatekeeper progress and the same view reached from settings
 * slot 9. After one of four zombie kills, Steve must see 25% for the Nether and 0% with no goals
 * for the End. His click on the Nether slot must be cancelled without giving him netherrack, and
 * the admin's preview must read 0/4.
 */
package Tallador.gateKeeper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ProgressMenuTest extends ServerTest {

    @Test
    void progressAndTheSettingsPreviewShowRuleProgressAndPercentAndKeepTheirItems() {
        Player admin = admin("Alex");
        as(admin, "gatekeeper condition add nether mob_kills zombies 4 entity=ZOMBIE");
        server.kill(steve, EntityType.ZOMBIE);
        String screen = text(as(steve, "gatekeeper progress"));
        assertTrue(screen.contains("menu: Your objectives"), screen);
        assertTrue(screen.contains("11: Nether | Status: LOCKED | Progress: 25% | Kill: ZOMBIE: 1/4"), screen);
        assertTrue(screen.contains("15: The End | Status: LOCKED | Progress: 0% | No goals are set."), screen);
        server.click(steve, 11, false);
        assertTrue(server.lines.contains("cancelled: InventoryClickEvent"));
        assertFalse(steve.getInventory().contains(org.bukkit.Material.NETHERRACK));
        as(admin, "gatekeeper settings");
        server.click(admin, 9, false);
        assertTrue(text(admin.seen).contains("11: Nether | Status: LOCKED | Progress: 0% | Kill: ZOMBIE: 0/4"), text(admin.seen));
    }
}
