/*
 * Turns dirt into grass when a player right-clicks dirt while holding wheat seeds, as a Bukkit
 * plugin that leans on mcMMO. It converts either the clicked block or a square of blocks at the
 * same height, after checking permission, mcMMO's Herbalism green-thumb rule (reached by
 * reflection), a per-player cooldown and an optional seed cost. onEnable loads settings, then
 * requires mcMMO and the reflected method before it registers the listener and command; if either
 * check fails, the plugin disables itself. The /greenthumb command changes the enabled flag and
 * radius and writes both back to the config.
 */
package org.example;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Colored plugin name, used in log lines at enable, disable and on errors.
     */
    private static final String PLUGIN_NAME = ChatColor.GREEN + "CustomGreenThumb" + ChatColor.RESET;
    private static final String ERROR_PREFIX = ChatColor.RED + "[Error] " + ChatColor.RESET;

    private Object mcMMOPlugin;
    /**
     * Resolved once in setupReflection, then invoked on each player's herbalism manager for every
     * qualifying click.
     */
    private Method canGreenThumbBlockMethod;

    /**
     * A radius of 0 means only the clicked block; a radius r scans a (2r+1) by (2r+1) square, so r
     * = 2 checks 25 positions.
     */
    private int grassRadius;
    private boolean enabled;
    /**
     * Upper bound that the radius command accepts, inclusive.
     */
    private int maxRadius;
    /**
     * Seeds charged per dirt block found in the area.
     */
    private int seedConsumption;
    private boolean consumeSeeds;
    /**
     * Cooldown length in seconds; 0 or less turns cooldowns off in isOnCooldown and applyCooldown.
     */
    private int cooldown;

    /**
     * Maps each player's UUID to the epoch millisecond when their cooldown ends. It lives only in
     * memory, and an entry whose time has passed simply counts as expired.
     */
    private Map<UUID, Long> cooldownMap;

    @Override
    public void onEnable() {
        // Writing the default config first means loadConfig reads real values on a first run.
        saveDefaultConfig();
        loadConfig();
        cooldownMap = new HashMap<>();

        // mcMMO is looked up by its plugin name; without it the green-thumb check cannot work.
        Plugin plugin = getServer().getPluginManager().getPlugin("mcMMO");
        if (plugin == null) {
            getLogger().severe(ERROR_PREFIX + "mcMMO not found! Disabling " + PLUGIN_NAME + ".");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        mcMMOPlugin = plugin;

        if (!setupReflection()) {
            getLogger().severe(ERROR_PREFIX + "Failed to access mcMMO methods! Disabling " + PLUGIN_NAME + ".");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        getLogger().info(PLUGIN_NAME + " has been loaded!");
        // Listener and command are registered only after both checks pass, so handlers never run
        // with canGreenThumbBlockMethod unset.
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("greenthumb").setExecutor(this);
    }

    @Override
    public void onDisable() {
        // Writes radius 0 into the config on shutdown, so a radius set by command does not carry
        // over a restart.
        resetRadius();
        getLogger().info(PLUGIN_NAME + " has been disabled!");
    }

    private void loadConfig() {
        // The second argument is the fallback used when a key is absent from the config.
        enabled = getConfig().getBoolean("enabled", false);
        grassRadius = getConfig().getInt("grass-radius", 0);
        maxRadius = getConfig().getInt("max-radius", 5);
        seedConsumption = getConfig().getInt("seed-consumption", 1);
        consumeSeeds = getConfig().getBoolean("consume-seeds", true);
        cooldown = getConfig().getInt("cooldown", 5);
    }

    private boolean setupReflection() {
        try {
            // Classes are found by name at runtime, so an absent or renamed mcMMO class surfaces
            // here as ClassNotFoundException and makes onEnable disable the plugin.
            Class<?> userManagerClass = Class.forName("com.gmail.nossr50.util.player.UserManager");
            // Only verifies that the method exists
            userManagerClass.getMethod("getPlayer", Player.class);

            Class<?> herbalismManagerClass = Class.forName("com.gmail.nossr50.skills.herbalism.HerbalismManager");
            // The method is kept without a receiver; canGreenThumbBlock supplies a
            // HerbalismManager instance when invoking it.
            canGreenThumbBlockMethod = herbalismManagerClass.getMethod("canGreenThumbBlock", BlockState.class);

            return true;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!this.enabled) return;

        // Only block right-clicks pass; clicks on air and left-clicks are ignored.
        if (event.getAction().toString().contains("RIGHT_CLICK_BLOCK")) {
            Block block = event.getClickedBlock();
            ItemStack item = event.getItem();

            if (block != null && block.getType() == Material.DIRT && item != null && item.getType() == Material.WHEAT_SEEDS) {
                if (!event.getPlayer().hasPermission("customgreenthumb.use")) {
                    sendMessage(event.getPlayer(), "no-permission");
                    return;
                }

                // Checks run in a fixed order: permission, green thumb, cooldown, then seeds.
                // Cooldown is applied only after conversion, so a click rejected for lack of seeds
                // does not start one.
                if (!canGreenThumbBlock(block.getState(), event.getPlayer())) {
                    sendMessage(event.getPlayer(), "no-green-thumb");
                    return;
                }

                if (isOnCooldown(event.getPlayer())) {
                    sendMessage(event.getPlayer(), "cooldown-message", "{cooldown}", String.valueOf(getRemainingCooldown(event.getPlayer())));
                    return;
                }

                // The cost is counted with the same scan that conversion uses. For example, radius
                // 1 with 6 dirt blocks and seed-consumption 2 needs 12 seeds.
                int blocksToConvert = calculateBlocksToConvert(block, grassRadius);

                if (consumeSeeds) {
                    int seedsToConsume = blocksToConvert * seedConsumption;
                    int totalSeeds = countWheatSeeds(event.getPlayer());

                    // The total is checked before any seeds are removed, so a failed click never
                    // takes a partial payment.
                    if (totalSeeds < seedsToConsume) {
                        sendMessage(event.getPlayer(), "not-enough-seeds", "{seeds-needed}", String.valueOf(seedsToConsume));
                        return;
                    }

                    consumeWheatSeeds(event.getPlayer(), seedsToConsume);
                }

                int blocksConverted = convertDirtToGrass(block, grassRadius);
                applyCooldown(event.getPlayer());

                getLogger().info("Current radius: " + grassRadius);
                getLogger().info("Converted " + blocksConverted + " blocks to grass.");
            }
        }
    }

    /**
     * Returns 1 for radius 0 without checking the type, because the caller has already confirmed
     * that the clicked block is dirt.
     */
    private int calculateBlocksToConvert(Block clickedBlock, int radius) {
        if (radius == 0) return 1;

        int blocksToConvert = 0;
        int centerX = clickedBlock.getX();
        int centerY = clickedBlock.getY();
        int centerZ = clickedBlock.getZ();

        // Only the clicked block's Y layer is scanned, so dirt above or below it is neither
        // charged nor converted.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                Block relativeBlock = clickedBlock.getWorld().getBlockAt(centerX + x, centerY, centerZ + z);
                if (relativeBlock.getType() == Material.DIRT) {
                    blocksToConvert++;
                }
            }
        }

        return blocksToConvert;
    }

    /**
     * Sums every wheat-seed stack in the inventory contents, not just the held stack.
     */
    private int countWheatSeeds(Player player) {
        int totalSeeds = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == Material.WHEAT_SEEDS) {
                totalSeeds += item.getAmount();
            }
        }
        return totalSeeds;
    }

    /**
     * Drains stacks in inventory order until the amount is met. With 10 needed and stacks of 4 and
     * 64, the first drops to 0, 6 remain, and the second becomes 58.
     */
    private void consumeWheatSeeds(Player player, int seedsToConsume) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == Material.WHEAT_SEEDS) {
                int seedsInStack = item.getAmount();
                if (seedsInStack >= seedsToConsume) {
                    item.setAmount(seedsInStack - seedsToConsume);
                    break;
                } else {
                    seedsToConsume -= seedsInStack;
                    item.setAmount(0);
                }
            }
        }
    }

    /**
     * Uses the same area and dirt test as calculateBlocksToConvert, so the blocks converted match
     * the seeds charged.
     */
    private int convertDirtToGrass(Block clickedBlock, int radius) {
        int blocksConverted = 0;

        if (radius == 0) {
            if (clickedBlock.getType() == Material.DIRT) {
                clickedBlock.setType(Material.GRASS_BLOCK);
                blocksConverted++;
            }
        } else {
            int centerX = clickedBlock.getX();
            int centerY = clickedBlock.getY();
            int centerZ = clickedBlock.getZ();

            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    Block relativeBlock = clickedBlock.getWorld().getBlockAt(centerX + x, centerY, centerZ + z);
                    if (relativeBlock.getType() == Material.DIRT) {
                        relativeBlock.setType(Material.GRASS_BLOCK);
                        blocksConverted++;
                    }
                }
            }
        }

        return blocksConverted;
    }

    private boolean canGreenThumbBlock(BlockState blockState, Player player) {
        try {
            // UserManager and getPlayer are resolved again on every call, unlike the cached
            // canGreenThumbBlockMethod.
            Class<?> userManagerClass = Class.forName("com.gmail.nossr50.util.player.UserManager");
            Method getPlayerMethod = userManagerClass.getMethod("getPlayer", Player.class);
            // Called with a null receiver as a static method. If it returns null, the getClass
            // call below throws, and the catch turns that into false.
            Object mcMMOPlayer = getPlayerMethod.invoke(null, player);

            Method getHerbalismManagerMethod = mcMMOPlayer.getClass().getMethod("getHerbalismManager");
            Object herbalismManager = getHerbalismManagerMethod.invoke(mcMMOPlayer);

            // The reflected result is unboxed as a Boolean; any exception along the way is logged
            // and denies the action.
            return (Boolean) canGreenThumbBlockMethod.invoke(herbalismManager, blockState);
        } catch (Exception e) {
            getLogger().severe(ERROR_PREFIX + "Error while checking Green Thumb ability: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private boolean isOnCooldown(Player player) {
        if (cooldown <= 0) return false;
        // A player is on cooldown only while the stored expiry is still in the future.
        return cooldownMap.containsKey(player.getUniqueId()) &&
                (System.currentTimeMillis() < cooldownMap.get(player.getUniqueId()));
    }

    private long getRemainingCooldown(Player player) {
        if (!isOnCooldown(player)) return 0;
        // Integer division truncates. With 4.7 s left this reports 4, and with 0.5 s left it
        // reports 0 even though the player is still blocked.
        return (cooldownMap.get(player.getUniqueId()) - System.currentTimeMillis()) / 1000;
    }

    private void applyCooldown(Player player) {
        if (cooldown > 0) {
            // The 1000L literal makes the multiplication long, so large cooldowns cannot overflow
            // int.
            cooldownMap.put(player.getUniqueId(), System.currentTimeMillis() + (cooldown * 1000L));
        }
    }

    private void sendMessage(CommandSender sender, String key, String... replacements) {
        String message = getConfigMessage(key);
        // Replacements are read as pairs: each even index is a placeholder and the next entry is
        // its value.
        for (int i = 0; i < replacements.length; i += 2) {
            message = message.replace(replacements[i], replacements[i + 1]);
        }
        // Turns & color codes from the config text into chat colors.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    private String getConfigMessage(String key) {
        // A missing message key yields a visible error text naming the key instead of null.
        return getConfig().getString("messages." + key, "&c[Error] &fMessage not found for key: " + key);
    }

    private void resetRadius() {
        grassRadius = 0;
        getConfig().set("grass-radius", grassRadius);
        saveConfig();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("greenthumb")) {
            if (args.length == 0) {
                sender.sendMessage("Usage: /greenthumb <enable|disable|radius|reload|info|toggle>");
                return true;
            }

            // Permission is checked after the no-argument usage message, so anyone can see the
            // usage.
            if (!sender.hasPermission("customgreenthumb.use")) {
                sendMessage(sender, "no-permission");
                return true;
            }

            switch (args[0].toLowerCase()) {
                case "enable":
                    enabled = true;
                    // Enable, disable and toggle each set the radius back to 0 and save it along
                    // with the flag.
                    resetRadius();
                    getConfig().set("enabled", true);
                    saveConfig();
                    sendMessage(sender, "enabled");
                    break;
                case "disable":
                    enabled = false;
                    resetRadius();
                    getConfig().set("enabled", false);
                    saveConfig();
                    sendMessage(sender, "disabled");
                    break;
                case "toggle":
                    enabled = !enabled;
                    resetRadius();
                    getConfig().set("enabled", enabled);
                    saveConfig();
                    sendMessage(sender, enabled ? "enabled" : "disabled");
                    break;
                case "radius":
                    if (args.length != 2) {
                        sender.sendMessage("Usage: /greenthumb radius <value>");
                        return true;
                    }
                    try {
                        int newRadius = Integer.parseInt(args[1]);
                        // Accepts 0 through maxRadius inclusive; negative values and non-numbers
                        // get the same invalid-radius message.
                        if (newRadius < 0 || newRadius > maxRadius) {
                            sendMessage(sender, "invalid-radius", "{max-radius}", String.valueOf(maxRadius));
                            return true;
                        }
                        grassRadius = newRadius;
                        getConfig().set("grass-radius", grassRadius);
                        saveConfig();
                        sendMessage(sender, "radius-set", "{radius}", String.valueOf(grassRadius));
                    } catch (NumberFormatException e) {
                        sendMessage(sender, "invalid-radius", "{max-radius}", String.valueOf(maxRadius));
                    }
                    break;
                case "reload":
                    // The file is re-read first so that loadConfig picks up edits; the cooldown
                    // map is left as it is.
                    reloadConfig();
                    loadConfig();
                    sendMessage(sender, "reloaded");
                    break;
                case "info":
                    sendMessage(sender, "info",
                            "{radius}", String.valueOf(grassRadius),
                            "{max-radius}", String.valueOf(maxRadius),
                            "{seed-consumption}", String.valueOf(seedConsumption),
                            "{cooldown}", String.valueOf(cooldown),
                            "{enabled}", String.valueOf(enabled));
                    break;
                default:
                    sender.sendMessage("Usage: /greenthumb <enable|disable|radius|reload|info|toggle>");
                    break;
            }
            return true;
        }
        // Returning false for any other command lets Bukkit show that command's usage.
        return false;
    }
}
