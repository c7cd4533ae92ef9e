// Stand-in for Bukkit's PlayerInventory: live stacks, slot 0 in hand.
package org.bukkit.inventory;

public class PlayerInventory {

    private final ItemStack[] contents = new ItemStack[36];

    public ItemStack[] getContents() {
        return contents;
    }
}
