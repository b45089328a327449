/*
 * Cancels the actions that would take a player into the Nether or the End until the plugin reports
 * that dimension unlocked for them: lighting fire on obsidian, placing an eye of ender in an end
 * portal frame, portal travel and ender pearl landings. The portal-creation and pearl checks can
 * each be switched off under settings, with true as the default when the key is missing. Each
 * block sends the dimension's configured message, with [remaining] filled from the kill count the
 * plugin keeps for the mob that dimension requires.
 */
package Tallador.gateKeeper;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PortalListener implements Listener {

    private final GateKeeper plugin;

    public PortalListener(GateKeeper plugin) {
        this.plugin = plugin;
    }

    // Sprawdza PERMANENTNY STATUS, flagę enabled, DAYS PASSED oraz wymagany przedmiot
    private boolean isWorldUnlocked(Player player, String dimension) {
        // The checks run in order and the first that passes returns true: the player's stored
        // unlock flag, the dimension's enabled flag, elapsed days (GLOBAL mode only), then a
        // carried item.
        String path = "dimensions." + dimension;

        // 1. PERMANENTNY STATUS GRACZA (Status w players.yml)
        if (plugin.getPlayersConfig().getBoolean("players." + player.getName() + "." + dimension, false)) {
            return true;
        }

        // 2. GLOBALNA FLAGA (Ignoruje zabezpieczenia, jeśli włączona)
        if (plugin.getConfig().getBoolean(path + ".enabled")) {
            return true;
        }

        // 3. LOGIKA ZALEŻNA OD TRYBU (Days Passed)
        String mode = plugin.getConfig().getString("settings.mode", "GLOBAL");

        if (mode.equalsIgnoreCase("GLOBAL")) {
            // A Minecraft day is 24000 ticks, so a full time of 250000 gives 10 whole days;
            // integer division drops the partial day.
            long daysPassed = player.getWorld().getFullTime() / 24000L;
            long requiredDays = plugin.getConfig().getLong(path + ".unlock-conditions.days-passed", 0);

            // A days-passed of 0, the default, turns this condition off rather than unlocking at
            // once; with 10 required, day 10 unlocks.
            if (requiredDays > 0 && daysPassed >= requiredDays) {
                return true;
            }
        }

        // 4. WYMAGANY PRZEDMIOT (Required Item)
        String reqItemStr = plugin.getConfig().getString(path + ".unlock-conditions.required-item", "NONE");
        if (!reqItemStr.equalsIgnoreCase("NONE")) {
            // An unknown material name makes matchMaterial return null, and the condition then
            // never passes.
            Material reqItem = Material.matchMaterial(reqItemStr);
            if (reqItem != null && player.getInventory().contains(reqItem)) {
                return true;
            }
        }

        return false;
    }

    // METODA POMOCNICZA DO WYSYŁANIA KOMUNIKATU
    private void sendBlockedMessage(Player player, String dimension, String messageConfigKey) {
        // The message key is built from the dimension and the event kind, for example
        // dimensions.nether.teleport-blocked.
        String msg = plugin.getMessage("dimensions." + dimension + "." + messageConfigKey);

        String reqMob = plugin.getConfig().getString("dimensions." + dimension + ".unlock-conditions.mob-type", "NONE");
        int reqAmount = plugin.getConfig().getInt("dimensions." + dimension + ".unlock-conditions.mob-amount", 0);

        // The kills MobKillListener counts, read for the progress mode in force
        int currentKills = plugin.getMobKills(player, dimension, reqMob);
        // Clamped so a player holding more kills than required sees 0, not a negative number: 7
        // kills against 5 required gives 0.
        int remaining = Math.max(0, reqAmount - currentKills);

        msg = msg.replace("[remaining]", String.valueOf(remaining));
        player.sendMessage(msg);
    }


    @EventHandler
    public void onPortalIgnite(PlayerInteractEvent event) {
        if (!plugin.getConfig().getBoolean("settings.protect-nether-portal-creation", true)) return;
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            Material item = event.getMaterial();
            Material clicked = event.getClickedBlock().getType();

            // Only ignition aimed at obsidian counts, so fire lit on other blocks is never
            // checked.
            if ((item == Material.FLINT_AND_STEEL || item == Material.FIRE_CHARGE) &&
                    clicked == Material.OBSIDIAN) {

                Player player = event.getPlayer();
                if (!plugin.isDimensionUnlocked(player, "nether")) {
                    event.setCancelled(true);
                    sendBlockedMessage(player, "nether", "portal-creation-blocked");
                }
            }
        }
    }

    @EventHandler
    public void onEndPortalFrameInteract(PlayerInteractEvent event) {
        if (!plugin.getConfig().getBoolean("settings.protect-end-portal-frames", true)) return;
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            if (event.getClickedBlock().getType() == Material.END_PORTAL_FRAME && event.getMaterial() == Material.ENDER_EYE) {
                Player player = event.getPlayer();
                if (!plugin.isDimensionUnlocked(player, "the_end")) {
                    event.setCancelled(true);
                    sendBlockedMessage(player, "the_end", "portal-creation-blocked");
                }
            }
        }
    }

    @EventHandler
    public void onPlayerPortal(PlayerPortalEvent event) {
        Player player = event.getPlayer();
        PlayerTeleportEvent.TeleportCause cause = event.getCause();

        // A portal used from inside the dimension leads back out, so only the way in is checked.
        World.Environment from = player.getWorld().getEnvironment();
        if (cause == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) {
            // Leaving the Nether through a Nether portal is always allowed, so a player already
            // there is never trapped.
            if (from != World.Environment.NETHER && !plugin.isDimensionUnlocked(player, "nether")) {
                event.setCancelled(true);
                sendBlockedMessage(player, "nether", "teleport-blocked");
                // Moves the player one block back from the way they face, so they are no longer
                // standing in the portal.
                player.teleport(player.getLocation().add(player.getLocation().getDirection().multiply(-1)));
            }
        }
        else if (cause == PlayerTeleportEvent.TeleportCause.END_PORTAL) {
            // As with the Nether, only entering the End is checked; the exit portal from the End
            // passes.
            if (from != World.Environment.THE_END && !plugin.isDimensionUnlocked(player, "the_end")) {
                event.setCancelled(true);
                sendBlockedMessage(player, "the_end", "teleport-blocked");
                // Teleport gracza na bezpieczną pozycję we własnym wymiarze (np. spawn lub punkt respawnu)
                if (player.getRespawnLocation() != null) {
                    player.teleport(player.getRespawnLocation());
                } else {
                    player.teleport(player.getWorld().getSpawnLocation());
                }
            }
        }
    }

    // METODA BLOKOWANIA PERŁY ENDER
    @EventHandler
    public void onEnderPearlTeleport(PlayerTeleportEvent event) {
        if (!plugin.getConfig().getBoolean("settings.protect-ender-pearls", true)) return;
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
            Player player = event.getPlayer();
            // Only the destination world's environment is compared, so a pearl landing anywhere in
            // a Nether or End world is checked, whichever world it was thrown from.
            World.Environment targetEnvironment = event.getTo().getWorld().getEnvironment();

            if (targetEnvironment == World.Environment.NETHER) {
                if (!plugin.isDimensionUnlocked(player, "nether")) {
                    event.setCancelled(true);
                    sendBlockedMessage(player, "nether", "teleport-blocked");
                }
            }
            else if (targetEnvironment == World.Environment.THE_END) {
                if (!plugin.isDimensionUnlocked(player, "the_end")) {
                    event.setCancelled(true);
                    sendBlockedMessage(player, "the_end", "teleport-blocked");
                }
            }
        }
    }
}
