package Tallador.gateKeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.World.Environment;
import org.junit.jupiter.api.Test;

class PortalListenerTest extends ServerTest {

    @Test
    void lockedPlayerIsStoppedAtTheNetherPortalAndPassesAfterUnlock() {
        assertFalse(server.portal(steve, Environment.NETHER));
        assertTrue(steve.seen.contains("[GateKeeper] The Nether is still locked. Kills still needed: 0. See /gatekeeper progress."), text(steve.seen));
        assertEquals(Environment.NORMAL, steve.getWorld().getEnvironment());
        console("gatekeeper unlock Steve nether");
        assertTrue(server.portal(steve, Environment.NETHER));
        assertEquals(Environment.NETHER, steve.getWorld().getEnvironment());
    }

    @Test
    void pearlProtectionOffLetsAPearlIntoTheLockedEndWhileItsPortalStillStops() {
        set("settings.protect-ender-pearls", false);
        assertTrue(server.pearl(steve, Environment.THE_END));
        assertFalse(server.portal(steve, Environment.THE_END));
    }

    @Test
    void lightingAndFramesAndPearlsAreStoppedWithRemainingKillsUntilTheirToggleIsOff() {
        set("dimensions.the_end.unlock-conditions.mob-type", "BLAZE");
        set("dimensions.the_end.unlock-conditions.mob-amount", 3);
        server.use(steve, Material.FLINT_AND_STEEL, Material.OBSIDIAN);
        server.use(steve, Material.ENDER_EYE, Material.END_PORTAL_FRAME);
        assertFalse(server.pearl(steve, Environment.NETHER));
        assertEquals(3, server.lines.stream().filter(line -> line.equals("cancelled: PlayerInteractEvent") || line.equals("cancelled: PlayerTeleportEvent")).count());
        assertTrue(steve.seen.contains("[GateKeeper] The End is still locked, so the frame takes no eye. Kills still needed: 3. See /gatekeeper progress."), text(steve.seen));
        set("settings.protect-nether-portal-creation", false);
        set("settings.protect-end-portal-frames", false);
        server.lines.clear();
        server.use(steve, Material.FLINT_AND_STEEL, Material.OBSIDIAN);
        server.use(steve, Material.ENDER_EYE, Material.END_PORTAL_FRAME);
        assertFalse(server.lines.contains("cancelled: PlayerInteractEvent"));
    }
}
