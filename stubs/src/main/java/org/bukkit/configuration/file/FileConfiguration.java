// Stand-in for the Minecraft server's (Paper) API, written for this project: a configuration kept
// in a file, with defaults that fill the keys it lacks.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();

    public abstract String saveToString();

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public Options options() {
        return options;
    }

    public final class Options {
        /** With true, the defaults' keys that the configuration lacks are copied into it. */
        public Options copyDefaults(boolean copy) {
            if (copy && defaults != null) copyMissing(defaults);
            return this;
        }
    }
}
