// Stand-in for Bukkit's PluginManager.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

    public void addPlugin(String name, Plugin plugin) {
        plugins.put(name, plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void disablePlugin(Plugin plugin) {
        plugin.onDisable();
        // Bukkit keeps a disabled plugin listed and found by getPlugin; this stub removes it and
        // its listeners.
        plugins.values().remove(plugin);
        listeners.values().removeIf(owner -> owner == plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, plugin);
    }

    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : listeners.keySet()) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }
}
