// Stand-in for Bukkit's FileConfiguration: a YAML file read by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final File file;

    public FileConfiguration(File file) {
        this.file = file;
        try (Reader reader = new FileReader(file)) {
            Map<String, Object> values = new Yaml().load(reader);
            if (values != null) root.putAll(values);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return node;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        // Only an Integer counts; Bukkit converts any Number.
        return get(path) instanceof Integer value ? value : def;
    }

    public String getString(String path, String def) {
        return get(path) instanceof String value ? value : def;
    }

    public void set(String path, Object value) {
        // A dotted path becomes one flat key here, which get then cannot find; Bukkit builds
        // nested sections.
        root.put(path, value);
    }

    public void save() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file)) {
            new Yaml(options).dump(root, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
