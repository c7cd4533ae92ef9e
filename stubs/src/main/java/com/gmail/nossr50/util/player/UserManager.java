// Stand-in for mcMMO's UserManager.
package com.gmail.nossr50.util.player;

import org.bukkit.entity.Player;

import com.gmail.nossr50.datatypes.player.McMMOPlayer;

public class UserManager {

    public static McMMOPlayer getPlayer(Player player) {
        // Never null here; mcMMO gives null for a player who is not yet loaded.
        return new McMMOPlayer(player);
    }
}
