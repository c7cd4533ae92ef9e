// Stand-in for Bukkit's Material: the types used here.
package org.bukkit;

public enum Material {
    AIR, DIRT, GRASS_BLOCK, WHEAT_SEEDS
}
