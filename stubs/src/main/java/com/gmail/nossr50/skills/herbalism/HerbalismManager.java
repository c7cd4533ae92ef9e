// Stand-in for mcMMO's HerbalismManager.
package com.gmail.nossr50.skills.herbalism;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;

public class HerbalismManager {

    private final Player player;

    public HerbalismManager(Player player) {
        this.player = player;
    }

    /**
     * Checks only dirt and permission; mcMMO also requires held seeds.
     */
    public boolean canGreenThumbBlock(BlockState blockState) {
        return blockState.getType() == Material.DIRT && player.hasPermission("mcmmo.ability.herbalism.greenthumb");
    }
}
