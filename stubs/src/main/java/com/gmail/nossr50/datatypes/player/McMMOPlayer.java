// Stand-in for mcMMO's per-player object.
package com.gmail.nossr50.datatypes.player;

import org.bukkit.entity.Player;

import com.gmail.nossr50.skills.herbalism.HerbalismManager;

public class McMMOPlayer {

    private final Player player;

    public McMMOPlayer(Player player) {
        this.player = player;
    }

    /**
     * Builds a new manager per call; mcMMO keeps one per player.
     */
    public HerbalismManager getHerbalismManager() {
        return new HerbalismManager(player);
    }
}
