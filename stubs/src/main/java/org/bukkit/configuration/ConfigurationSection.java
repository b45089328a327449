// Stand-in for the Minecraft server's (Paper) API, written for this project: a section of a
// configuration, read and written by dotted paths over nested sections.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values sit in nested sections, each holding the root and its dotted prefix, so a read without
 * its own default asks the root's defaults for the full path. The separator is always '.' in this
 * stub, while Bukkit lets the options change it.
 */
public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String prefix;
    /** Only the root uses it: values read without a default of their own fall back to it. */
    protected ConfigurationSection defaults;

    protected ConfigurationSection() {
        this(null, "");
    }

    private ConfigurationSection(ConfigurationSection root, String prefix) {
        this.root = root == null ? this : root;
        this.prefix = prefix;
    }

    public Object get(String path) {
        return get(path, root.defaults == null ? null : root.defaults.get(prefix + path, null));
    }

    /**
     * An empty path gives def in this stub, while Bukkit returns the section itself.
     */
    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        Object value = values.get(dot < 0 ? path : path.substring(0, dot));
        if (dot >= 0) return value instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
        return value == null ? def : value;
    }

    /** A null value removes the path; sections on the way are created, replacing plain values. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof ConfigurationSection)) {
            if (value == null) return;
            createSection(key);
        }
        ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        String key = dot < 0 ? path : path.substring(0, dot);
        ConfigurationSection child = dot >= 0 && values.get(key) instanceof ConfigurationSection existing
                ? existing : new ConfigurationSection(root, prefix + key + ".");
        values.put(key, child);
        return dot < 0 ? child : child.createSection(path.substring(dot + 1));
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path, null) instanceof ConfigurationSection;
    }

    /**
     * When this configuration lacks the path but its defaults hold a section there, this stub
     * gives null, while Bukkit creates the section from the defaults.
     */
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path, null) instanceof ConfigurationSection section ? section : null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) section.getKeys(true).forEach(child -> keys.add(key + "." + child));
        });
        return keys;
    }

    public String getString(String path) {
        return string(get(path), null);
    }

    public String getString(String path, String def) {
        return string(get(path, def), def);
    }

    private static String string(Object value, String def) {
        return value == null || value instanceof ConfigurationSection ? def : String.valueOf(value);
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, get(path) instanceof Boolean flag && flag);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean flag ? flag : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (getList(path) != null) {
            for (Object value : getList(path)) if (value != null && !(value instanceof Map || value instanceof List)) result.add(String.valueOf(value));
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (getList(path) != null) {
            for (Object value : getList(path)) if (value instanceof Map<?, ?> map) result.add(map);
        }
        return result;
    }

    /** Plain nested maps of this section, as YAML writes them. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }

    /** Reads nested maps in: maps become sections, maps inside lists stay maps. */
    protected void fill(Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) createSection(String.valueOf(key)).fill(child);
            else values.put(String.valueOf(key), value);
        });
    }

    /** Copies every value of the source that this section lacks, keeping its own. */
    protected void copyMissing(ConfigurationSection source) {
        source.values.forEach((key, value) -> {
            if (value instanceof ConfigurationSection child) {
                if (!values.containsKey(key)) createSection(key);
                if (values.get(key) instanceof ConfigurationSection own) own.copyMissing(child);
            } else {
                values.putIfAbsent(key, value);
            }
        });
    }
}
