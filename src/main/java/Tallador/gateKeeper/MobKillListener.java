package Tallador.gateKeeper;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Counts player kills of the configured mob type per dimension and sets the permanent unlock flag
 * once the configured amount is reached.
 */
public class MobKillListener implements Listener {

    private final GateKeeper plugin;

    public MobKillListener(GateKeeper plugin) {
        this.plugin = plugin;
    }

    // Sprawdza i Nether i End
    @EventHandler
    public void onMobKill(EntityDeathEvent event) {
        // Only deaths with a killing player count; other deaths have no killer.
        if (event.getEntity().getKiller() == null) return;

        Player player = event.getEntity().getKiller();
        String playerName = player.getName();
        // Uppercased because the counter key uses this name, and PortalListener reads it back with
        // mob-type uppercased.
        String killedMobType = event.getEntityType().name().toUpperCase();

        // Sprawdź Nether
        checkAndIncrementKill(player, playerName, killedMobType, "nether");

        // Sprawdź End
        checkAndIncrementKill(player, playerName, killedMobType, "the_end");
    }

    // Metoda pomocnicza - logika zliczania killi i odblokowywania
    private void checkAndIncrementKill(Player player, String playerName, String killedMobType, String dimension) {
        // Zliczamy tylko, gdy wymiar nie jest otwarty dla wszystkich (enabled w config.yml, domyślnie false)
        if (plugin.getConfig().getBoolean("dimensions." + dimension + ".enabled", false)) {
            // enabled true opens the dimension to everyone, so no kill needs counting. A missing
            // enabled key counts as false, as everywhere else.
            return;
        }

        String configPath = "dimensions." + dimension + ".unlock-conditions";
        String reqMob = plugin.getConfig().getString(configPath + ".mob-type", "NONE");
        int reqAmount = plugin.getConfig().getInt(configPath + ".mob-amount", 0);

        // 1. Sprawdź, czy zabity mob jest wymagany i czy gracz już odblokował
        if (!reqMob.equalsIgnoreCase("NONE") && reqMob.equalsIgnoreCase(killedMobType)) {
            // A mob-amount of 0 or less turns kill counting off for this dimension.
            if (reqAmount > 0) {
                // Sprawdzamy czy gracz ma już odblokowany wymiar w danych
                if (plugin.getPlayersConfig().getBoolean("players." + playerName + "." + dimension, false)) {
                    return; // Już odblokowane, nie zliczaj
                }

                // 2. Pobierz i zwiększ licznik killi
                String playerKillPath = plugin.getProgressPath(player, dimension) + ".kills." + killedMobType;
                int currentKills = plugin.getPlayersConfig().getInt(playerKillPath, 0);

                // Counting stops at mob-amount, so a stored value never passes the amount in force
                // when it was written.
                if (currentKills < reqAmount) {
                    currentKills++; // ZLICZAMY KOLEJNE ZABOJSTWO
                    plugin.getPlayersConfig().set(playerKillPath, currentKills);
                    // BOTH reads the smaller of the player's own and the server's tally, so both grow.
                    if ("BOTH".equals(plugin.getProgressMode())) {
                        String globalKillPath = "global." + dimension + ".kills." + killedMobType;
                        plugin.getPlayersConfig().set(globalKillPath, plugin.getPlayersConfig().getInt(globalKillPath, 0) + 1);
                    }
                    // The file is saved on every counted kill.
                    plugin.savePlayersConfig();

                    // 3. Sprawdź postęp i wiadomości
                    if (currentKills >= reqAmount) {
                        // ODBLOKOWANIE TOTALNE (zawsze włącza permanentny flag w players.yml)
                        plugin.getPlayersConfig().set("players." + playerName + "." + dimension, true);
                        plugin.savePlayersConfig();

                        String msg = plugin.getMessage("progression.dimension-unlocked")
                                .replace("[dimension]", dimension.toUpperCase());
                        player.sendMessage(msg);
                    } else {
                        // For example, a mob-amount of 10 after the 7th kill leaves 3.
                        int left = reqAmount - currentKills;
                        String msg = plugin.getMessage("progression.mob-kill-increment")
                                .replace("[dimension]", dimension.toUpperCase())
                                .replace("[current]", String.valueOf(currentKills))
                                .replace("[required]", String.valueOf(reqAmount))
                                .replace("[mob]", killedMobType)
                                .replace("[remaining]", String.valueOf(left));
                        player.sendMessage(msg);
                    }
                }
            }
        }
    }
}
