// Stand-in for a Bukkit block state: a block's type.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {

    private final Material type;

    public BlockState(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }
}
