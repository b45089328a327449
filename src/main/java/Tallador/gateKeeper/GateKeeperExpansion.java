/*
 * PlaceholderAPI expansion under the gatekeeper identifier that exposes the plugin's progress
 * data. onRequest handles mode first, then rule_ placeholders backed by ConditionEngine, then
 * placeholders made of unlocked_, progress_, required_, remaining_ or mob_ followed by nether,
 * the_end or end. Unrecognised parameters return null. Offline players get stored kill counts,
 * while the unlock state and rule progress need the player to be online.
 */
package Tallador.gateKeeper;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GateKeeperExpansion extends PlaceholderExpansion {
    private final GateKeeper plugin;

    public GateKeeperExpansion(GateKeeper plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "gatekeeper";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        if (params.equalsIgnoreCase("mode")) {
            return plugin.getProgressMode();
        }
        String normalized = params.toLowerCase(Locale.ROOT);
        if (normalized.startsWith("rule_")) {
            return rulePlaceholder(offlinePlayer, normalized);
        }
        String dimension = null;
        String placeholder = null;
        // The prefix is taken from the start of the parameter, defaulting to unlocked_, and the
        // rest must match a candidate exactly; end and the_end both map to the_end. Example:
        // remaining_end gives placeholder remaining and dimension the_end.
        for (String candidate : new String[]{"nether", "the_end", "end"}) {
            String prefix = "unlocked_";
            if (normalized.startsWith("progress_")) prefix = "progress_";
            else if (normalized.startsWith("required_")) prefix = "required_";
            else if (normalized.startsWith("remaining_")) prefix = "remaining_";
            else if (normalized.startsWith("mob_")) prefix = "mob_";
            if (normalized.startsWith(prefix) && normalized.substring(prefix.length()).equals(candidate)) {
                placeholder = prefix.substring(0, prefix.length() - 1);
                dimension = candidate.equals("nether") ? "nether" : "the_end";
                break;
            }
        }
        if (dimension == null) return null;
        String conditionPath = "dimensions." + dimension + ".unlock-conditions";
        String mob = plugin.getConfig().getString(conditionPath + ".mob-type", "NONE");
        int required = plugin.getConfig().getInt(conditionPath + ".mob-amount", 0);
        // Online players go through getMobKills, which honours BOTH mode; offline players read the
        // stored count directly from the global or UUID path.
        Player player = offlinePlayer == null ? null : offlinePlayer.getPlayer();
        int current = 0;
        if (player != null && !"NONE".equalsIgnoreCase(mob)) {
            current = plugin.getMobKills(player, dimension, mob);
        } else if (offlinePlayer != null && !"NONE".equalsIgnoreCase(mob)) {
            String path = plugin.isGlobalMode() ? "global." + dimension
                    : "players." + offlinePlayer.getUniqueId() + ".progress." + dimension;
            current = plugin.getPlayersConfig().getInt(path + ".kills." + mob.toUpperCase(), 0);
        }
        return switch (placeholder) {
            // The unlock check needs an online player, so offline players always read false.
            case "unlocked" -> String.valueOf(player != null && plugin.isDimensionUnlocked(player, dimension));
            case "progress" -> String.valueOf(current);
            case "required" -> String.valueOf(required);
            // The result is never negative: 12 required with 15 kills gives 0.
            case "remaining" -> String.valueOf(Math.max(0, required - current));
            case "mob" -> mob;
            default -> null;
        };
    }

    /**
     * Parses rule_<dimension>_<id>_<metric>; for example, rule_nether_kills_progress gives
     * dimension nether, id kills and metric progress. Math.max keeps the substring end from
     * falling below its start on inputs such as rule_progress, which then return null.
     */
    private String rulePlaceholder(OfflinePlayer offlinePlayer, String params) {
        String metric;
        if (params.endsWith("_progress")) metric = "progress";
        else if (params.endsWith("_required")) metric = "required";
        else if (params.endsWith("_complete")) metric = "complete";
        else return null;
        String rule = params.substring("rule_".length(), Math.max("rule_".length(), params.length() - metric.length() - 1));
        String dimension;
        String id;
        if (rule.startsWith("the_end_")) {
            dimension = "the_end";
            id = rule.substring("the_end_".length());
        } else if (rule.startsWith("nether_")) {
            dimension = "nether";
            id = rule.substring("nether_".length());
        } else {
            return null;
        }
        Player player = offlinePlayer == null ? null : offlinePlayer.getPlayer();
        int current = player == null ? 0 : plugin.getConditionEngine().getConditionProgress(player, dimension, id);
        int required = plugin.getConditionEngine().getConditionRequired(dimension, id);
        return switch (metric) {
            case "progress" -> String.valueOf(current);
            case "required" -> String.valueOf(required);
            // A rule whose required count is 0 is never reported complete.
            case "complete" -> String.valueOf(required > 0 && current >= required);
            default -> null;
        };
    }
}
