// Stand-in for the mcMMO plugin.
package com.gmail.nossr50;

import org.bukkit.plugin.java.JavaPlugin;

public class mcMMO extends JavaPlugin {
}
