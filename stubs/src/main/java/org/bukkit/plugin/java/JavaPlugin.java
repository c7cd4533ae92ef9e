// Stand-in for Bukkit's JavaPlugin: server, logger, commands, plugins/<name>/config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin, CommandExecutor {

    private final Map<String, Command> commands = new HashMap<>();
    private Server server;
    private File configFile;
    private FileConfiguration config;

    public void init(Server server, File dataFolder, Collection<String> commandNames) {
        this.server = server;
        configFile = new File(dataFolder, "config.yml");
        for (String name : commandNames) {
            commands.put(name, new Command(name, this));
        }
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        // Named after the class; Bukkit's plugin logger prefixes the plugin name.
        return Logger.getLogger(getClass().getName());
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit, the bundled config.yml is not attached as defaults, so a missing key
        // yields the caller's default.
        config = new FileConfiguration(configFile);
    }

    public void saveConfig() {
        getConfig().save();
    }
}
