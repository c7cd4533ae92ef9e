// Stand-in Bukkit player; what it is told is printed and kept.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    public final List<String> messages = new ArrayList<>();
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> permissions;

    public Player(String... permissions) {
        this.permissions = Set.of(permissions);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the given names count; Bukkit also applies a permission's registered default.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
        messages.add(message);
    }
}
