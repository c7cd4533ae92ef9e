/*
 * Drives the plugin behind the greenthumb command through the stub server. Each test gets a fresh
 * server in a JUnit temp folder, an 11 by 11 dirt floor at y 64 and a player with 64 wheat seeds
 * in slot 0 and both permissions. Commands are judged by the last message their sender got, and
 * clicks go in as right-click events on the live seed stack. Effects are read back from grass
 * counts, seeds left and whole lines of config.yml.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    private static final String USE = "customgreenthumb.use";
    private static final String GREEN_THUMB = "mcmmo.ability.herbalism.greenthumb";

    @TempDir
    File dir;
    private Server server;
    private final World world = new World();
    /**
     * World and player are instance fields, so JUnit's default of one instance per test method
     * gives each test a fresh floor and a full stack.
     */
    private final Player player = player(64, USE, GREEN_THUMB);

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir);
        server.enablePlugins();
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                world.getBlockAt(x, 64, z).setType(Material.DIRT);
            }
        }
    }

    private static Player player(int seeds, String... permissions) {
        Player player = new Player(permissions);
        player.getInventory().getContents()[0] = new ItemStack(Material.WHEAT_SEEDS, seeds);
        return player;
    }

    private static String last(Player player) {
        // Throws IndexOutOfBoundsException when the player has been sent nothing yet.
        return player.messages.get(player.messages.size() - 1);
    }

    private String say(String command) {
        server.dispatchCommand(player, command);
        return last(player);
    }

    private void click(Player player, int x, int z) throws Exception {
        // Passes the same stack object the inventory holds, so any amount the plugin sets on the
        // event's item shows up in seeds().
        ItemStack seeds = player.getInventory().getContents()[0];
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK, seeds, world.getBlockAt(x, 64, z)));
    }

    private int grass(int radius) {
        int grass = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                grass += world.getBlockAt(x, 64, z).getType() == Material.GRASS_BLOCK ? 1 : 0;
            }
        }
        return grass;
    }

    private static int seeds(Player player) {
        return player.getInventory().getContents()[0].getAmount();
    }

    private Path config() {
        return dir.toPath().resolve("plugins/CustomGreenThumb/config.yml");
    }

    private boolean configHas(String line) throws Exception {
        return Files.readAllLines(config()).contains(line);
    }

    @Test
    void startsOnlyWithMcMMO() throws Exception {
        assertTrue(configHas("max-radius: 5"));
        assertEquals("Usage: /greenthumb <enable|disable|radius|reload|info|toggle>", say("greenthumb"));

        // A separate folder keeps this server's config apart, and the stub's disablePlugin removes
        // mcMMO from the list before any plugin is enabled.
        Server withoutMcMMO = new Server(new File(dir, "other"));
        withoutMcMMO.getPluginManager().disablePlugin(withoutMcMMO.getPluginManager().getPlugin("mcMMO"));
        withoutMcMMO.enablePlugins();
        withoutMcMMO.dispatchCommand(player, "greenthumb info");
        // Unknown command here means the plugin itself has left the dispatch list, which the stub
        // server does only through disablePlugin.
        assertEquals("Unknown command: greenthumb", last(player));
    }

    @Test
    void clickTurnsTheDirtAroundToGrassForSeeds() throws Exception {
        say("greenthumb enable");
        say("greenthumb radius 1");
        // Radius 1 covers 3 by 3 = 9 blocks. With one of them turned to air, 8 convert and nothing
        // beyond radius 1 changes. 64 - 8 = 56 shows one seed spent per converted block.
        world.getBlockAt(1, 64, 1).setType(Material.AIR);
        click(player, 0, 0);
        assertEquals(8, grass(1));
        assertEquals(8, grass(5));
        assertEquals(56, seeds(player));
    }

    @Test
    void switchIsSavedToConfig() throws Exception {
        assertEquals("\u00a7aEnabled.", say("greenthumb toggle"));
        assertTrue(configHas("enabled: true"));
        assertEquals("\u00a7cDisabled.", say("greenthumb disable"));
        assertTrue(configHas("enabled: false"));
        assertEquals("\u00a7aEnabled.", say("greenthumb enable"));
        assertTrue(configHas("enabled: true"));
    }

    @Test
    void radiusIsSetOnlyWithinTheMaximum() throws Exception {
        assertEquals("\u00a7aRadius set to 3.", say("greenthumb radius 3"));
        assertEquals("\u00a7cRadius must be 0 to 5.", say("greenthumb radius 6"));
        assertEquals("\u00a7cRadius must be 0 to 5.", say("greenthumb radius three"));
        assertTrue(configHas("grass-radius: 3"));
    }

    @Test
    void reloadTakesUpTheEditedFile() throws Exception {
        // Rewrites the file on disk, so 9 is accepted only if reload reads the file again.
        Files.writeString(config(), Files.readString(config()).replace("max-radius: 5", "max-radius: 9"));
        assertEquals("\u00a7aReloaded.", say("greenthumb reload"));
        assertEquals("\u00a7aRadius set to 9.", say("greenthumb radius 9"));
    }

    @Test
    void infoShowsTheSettings() {
        say("greenthumb radius 2");
        // A one-element array lets the anonymous sender store the message it gets.
        String[] console = {null};
        server.dispatchCommand(new CommandSender() {
            public void sendMessage(String message) { console[0] = message; }
            public boolean hasPermission(String permission) { return true; }
        }, "greenthumb info");
        assertEquals("\u00a7aRadius 2/5, seeds 1, cooldown 5s, enabled false", console[0]);
    }

    @Test
    void stopResetsTheRadius() throws Exception {
        say("greenthumb radius 2");
        server.stop();
        assertTrue(configHas("grass-radius: 0"));
    }

    @Test
    void refusedClicksConvertNothing() throws Exception {
        Player withoutUse = player(64, GREEN_THUMB);
        Player withoutGreenThumb = player(64, USE);
        Player poor = player(8, USE, GREEN_THUMB);
        // Clicked while still disabled; the zero grass count below shows it converted nothing.
        click(player, 0, 0);
        say("greenthumb enable");
        say("greenthumb radius 1");
        click(withoutUse, 0, 0);
        click(withoutGreenThumb, 0, 0);
        click(poor, 0, 0);
        assertEquals("\u00a7cNo permission.", last(withoutUse));
        assertEquals("\u00a7cGreen Thumb cannot work here.", last(withoutGreenThumb));
        assertEquals("\u00a7cYou need 9 seeds.", last(poor));
        assertEquals(0, grass(5));
        // 64 + 64 + 8 = 136, so no refused click took any seeds.
        assertEquals(64 + 64 + 8, seeds(withoutUse) + seeds(withoutGreenThumb) + seeds(poor));
        click(player, 0, 0);
        // Comes right after the accepted (0, 0) click and gets a Wait message. 9 grass and 64 - 9
        // = 55 seeds count that first click only.
        click(player, 3, 3);
        assertTrue(last(player).startsWith("\u00a7cWait "));
        assertEquals(9, grass(5));
        assertEquals(55, seeds(player));
    }
}
