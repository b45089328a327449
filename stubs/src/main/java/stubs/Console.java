// The stand-in server's console, written for this project: starts the stand-in Minecraft server in
// run/, loads GateKeeper from its plugin.yml and reads lines from standard input until "stop" or
// the end of input. See README.md for the lines it takes.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Echoes each input line when no terminal is attached, then passes it to run, which splits it into
 * a verb, a player name and the rest; player verbs first look up that player and print a notice if
 * none is online, and a verb the switch does not know goes to the server as a console command. A
 * RuntimeException from one line is printed and reading goes on.
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("run"), System.out);
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean echo = System.console() == null;
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.isBlank()) continue;
            if (echo) System.out.println("> " + line);
            try {
                run(server, line.stripLeading().split(" ", 3), line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    private static void run(Server server, String[] words, String line) {
        String name = words.length > 1 ? words[1] : "";
        // Only tab keeps trailing spaces: they make an empty last argument.
        String raw = words.length > 2 ? words[2] : "";
        String rest = raw.trim();
        String[] more = rest.split(" +");
        switch (words[0]) {
            case "join" -> server.join(name);
            case "quit" -> server.quit(name);
            case "tick" -> server.tick(Integer.parseInt(name));
            case "time" -> server.getWorlds().forEach(world -> world.setFullTime(Long.parseLong(name)));
            case "op", "perm", "as", "tab", "kill", "mine", "trade", "use", "portal", "pearl", "give", "hold", "played", "click", "papi" -> {
                Player player = server.getPlayerExact(name);
                if (player == null) {
                    System.out.println("no player " + name + " online");
                    return;
                }
                switch (words[0]) {
                    case "op" -> player.setOp(true);
                    case "perm" -> player.addPermission(rest);
                    case "as" -> server.dispatchCommand(player, rest.replaceFirst("^/", ""));
                    case "tab" -> System.out.println("suggestions: " + server.tabComplete(player, raw.replaceFirst("^/", "")));
                    case "kill" -> server.kill(player, EntityType.valueOf(rest.toUpperCase(Locale.ROOT)));
                    case "mine" -> server.mine(player, material(more[0]), more.length > 1 ? material(more[1]) : null, more.length > 2 ? Integer.parseInt(more[2]) : 1);
                    case "trade" -> server.trade(player);
                    case "use" -> server.use(player, material(more[0]), material(more[1]));
                    case "portal" -> server.portal(player, world(rest));
                    case "pearl" -> server.pearl(player, world(rest));
                    case "give" -> player.getInventory().addItem(new ItemStack(material(more[0]), more.length > 1 ? Integer.parseInt(more[1]) : 1));
                    case "hold" -> player.getInventory().setItemInMainHand(new ItemStack(material(rest)));
                    case "played" -> player.setStatistic(Statistic.PLAY_ONE_MINUTE, Integer.parseInt(rest));
                    case "click" -> server.click(player, Integer.parseInt(more[0]), more.length > 1 && more[1].equals("right"));
                    default -> System.out.println(PlaceholderAPI.setPlaceholders(player, "%gatekeeper_" + rest + "%"));
                }
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line.replaceFirst("^/", ""));
        }
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    private static World.Environment world(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "nether" -> World.Environment.NETHER;
            case "end", "the_end" -> World.Environment.THE_END;
            default -> World.Environment.NORMAL;
        };
    }
}
