/*
 * Gives each GateKeeper test a fresh server and plug-in. Its helpers run a command as a player or
 * the console and return only the chat it produced, make an operator, change the plug-in's config,
 * and find or read files under plugins/GateKeeper in the test folder.
 */
package Tallador.gateKeeper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with GateKeeper enabled from its plugin.yml and Steve online. */
abstract class ServerTest {
    /**
     * JUnit makes a new empty folder for each test, so data files never carry over between tests.
     */
    @TempDir
    Path folder;
    Server server;
    GateKeeper plugin;
    Player steve;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder.toFile(), null);
        plugin = (GateKeeper) server.load();
        steve = server.join("Steve");
    }

    /** The player types /line; returns what the player was shown by it. */
    List<String> as(Player player, String line) {
        int before = player.seen.size();
        server.dispatchCommand(player, line);
        // Only lines added by this command are kept, and they are copied so later chat does not
        // change the returned list.
        return List.copyOf(player.seen.subList(before, player.seen.size()));
    }

    List<String> console(String line) {
        int before = server.getConsoleSender().seen.size();
        server.dispatchCommand(server.getConsoleSender(), line);
        return List.copyOf(server.getConsoleSender().seen.subList(before, server.getConsoleSender().seen.size()));
    }

    Player admin(String name) {
        Player player = server.join(name);
        player.setOp(true);
        return player;
    }

    void set(String path, Object value) {
        plugin.getConfig().set(path, value);
    }

    File data(String name) {
        return new File(folder.toFile(), "plugins/GateKeeper/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(data(name).toPath());
    }

    static String text(List<String> lines) {
        return String.join("\n", lines);
    }
}
