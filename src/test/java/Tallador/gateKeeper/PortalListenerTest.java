/*
 * Exercises the portal, pearl and block-use guards on Steve, who starts locked out of both the
 * Nether and the End. Each test acts through the server's portal, pearl and use helpers, whose
 * result tells whether he got through. It then checks his world, his chat and the server's log of
 * cancelled events. Settings are switched between steps to show that each guard turns off on its
 * own.
 */
package Tallador.gateKeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.World.Environment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PortalListenerTest extends ServerTest {

    @Test
    void lockedPlayerIsStoppedAtTheNetherPortalAndPassesAfterUnlock() {
        assertFalse(server.portal(steve, Environment.NETHER));
        // The exact text is matched, including 0 kills still needed under the default rules.
        assertTrue(steve.seen.contains("[GateKeeper] The Nether is still locked. Kills still needed: 0. See /gatekeeper progress."), text(steve.seen));
        assertEquals(Environment.NORMAL, steve.getWorld().getEnvironment());
        console("gatekeeper unlock Steve nether");
        assertTrue(server.portal(steve, Environment.NETHER));
        assertEquals(Environment.NETHER, steve.getWorld().getEnvironment());
    }

    @Test
    void playerLetInByACarriedItemCanTakeThePortalBackOutWithoutIt() {
        set("dimensions.nether.unlock-conditions.required-item", "DIAMOND");
        set("dimensions.the_end.unlock-conditions.required-item", "DIAMOND");
        // For each dimension, the diamond in hand lets Steve in. The second trip, holding only
        // stone, must still pass and return him to the overworld.
        for (Environment dimension : new Environment[] {Environment.NETHER, Environment.THE_END}) {
            steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
            assertTrue(server.portal(steve, dimension));
            steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
            assertTrue(server.portal(steve, dimension));
            assertEquals(Environment.NORMAL, steve.getWorld().getEnvironment());
        }
    }

    @Test
    void pearlProtectionOffLetsAPearlIntoTheLockedEndWhileItsPortalStillStops() {
        set("settings.protect-ender-pearls", false);
        // With only pearl protection off, the End portal still refuses Steve, while a pearl into
        // the same End gets through.
        assertFalse(server.portal(steve, Environment.THE_END));
        assertTrue(server.pearl(steve, Environment.THE_END));
    }

    @Test
    void lightingAndFramesAndPearlsAreStoppedWithRemainingKillsUntilTheirToggleIsOff() {
        set("dimensions.the_end.unlock-conditions.mob-type", "BLAZE");
        set("dimensions.the_end.unlock-conditions.mob-amount", 3);
        server.use(steve, Material.FLINT_AND_STEEL, Material.OBSIDIAN);
        server.use(steve, Material.ENDER_EYE, Material.END_PORTAL_FRAME);
        assertFalse(server.pearl(steve, Environment.NETHER));
        // Three cancellations are expected: flint and steel on obsidian, the eye on a frame and
        // the pearl into the Nether.
        assertEquals(3, server.lines.stream().filter(line -> line.equals("cancelled: PlayerInteractEvent") || line.equals("cancelled: PlayerTeleportEvent")).count());
        assertTrue(steve.seen.contains("[GateKeeper] The End is still locked, so the frame takes no eye. Kills still needed: 3. See /gatekeeper progress."), text(steve.seen));
        set("settings.protect-nether-portal-creation", false);
        set("settings.protect-end-portal-frames", false);
        // The log is cleared so only the second round counts; with both toggles off, neither use
        // may be cancelled.
        server.lines.clear();
        server.use(steve, Material.FLINT_AND_STEEL, Material.OBSIDIAN);
        server.use(steve, Material.ENDER_EYE, Material.END_PORTAL_FRAME);
        assertFalse(server.lines.contains("cancelled: PlayerInteractEvent"));
    }
}
