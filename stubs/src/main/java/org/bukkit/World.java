// Stand-in for the Minecraft server's (Paper) API, written for this project: a world with its
// environment, full time and spawn.
package org.bukkit;

import org.bukkit.entity.Firework;

public class World {
    public enum Environment {
        NORMAL, NETHER, THE_END
    }

    private final String name;
    private final Environment environment;
    private long fullTime;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** Ticks since the world began; a day is 24000 ticks. */
    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long fullTime) {
        this.fullTime = fullTime;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5, 0);
    }

    /** Only fireworks are spawned by the plug-in. */
    public <T> T spawn(Location location, Class<T> type) {
        if (type != Firework.class) throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        Bukkit.getServer().print("firework launched at " + location);
        return type.cast(new Firework());
    }
}
