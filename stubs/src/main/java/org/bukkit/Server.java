// Stand-in Bukkit server: loads the plugins on the class path; main is the start.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PluginManager pluginManager = new PluginManager();

    public Server(File folder) throws Exception {
        for (URL url : Collections.list(Server.class.getClassLoader().getResources("plugin.yml"))) {
            try (InputStream in = url.openStream()) {
                Map<String, Object> description = new Yaml().load(in);
                String name = (String) description.get("name");
                // Plugins are built in class-path order and depend is ignored, unlike Bukkit,
                // which loads dependencies first and skips a plugin missing one.
                JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
                Map<String, ?> commands = (Map<String, ?>) description.getOrDefault("commands", Map.of());
                plugin.init(this, new File(folder, "plugins/" + name), commands.keySet());
                pluginManager.addPlugin(name, plugin);
            }
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void enablePlugins() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onEnable();
        }
    }

    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (Plugin plugin : pluginManager.getPlugins()) {
            Command command = ((JavaPlugin) plugin).getCommand(words[0]);
            if (command != null) {
                // The command's plugin.yml permission goes unchecked and a false result is
                // dropped, where Bukkit would send the usage message.
                command.execute(sender, Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.enablePlugins();
        World world = new World();
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                world.getBlockAt(x, 64, z).setType(Material.DIRT);
            }
        }
        Player player = new Player("customgreenthumb.use", "mcmmo.ability.herbalism.greenthumb");
        ItemStack seeds = new ItemStack(Material.WHEAT_SEEDS, 64);
        player.getInventory().getContents()[0] = seeds;
        Scanner input = new Scanner(System.in);
        while (input.hasNextLine()) {
            String line = input.nextLine();
            String[] words = line.split(" ");
            if (line.startsWith("/")) {
                server.dispatchCommand(player, line.substring(1));
            } else if (words[0].equals("click")) {
                Block block = world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                server.getPluginManager().callEvent(new PlayerInteractEvent(player, PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK, seeds, block));
            }
        }
        server.stop();
    }
}
