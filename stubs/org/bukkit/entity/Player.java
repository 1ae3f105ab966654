// Stand-in of the Minecraft server API (see README): an online player whose state the stand-in
// server sets from its input, and who prints everything the plug-in sends to it.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender, Audience {

    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final PrintStream out;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private GameMode gameMode;
    private boolean sneaking;
    private boolean invisible;
    private boolean op;

    public Player(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    /**
     * Stand-in only: one input line gives the whole state, so every flag that is not named is
     * cleared.
     */
    public void update(Location location, List<String> flags) {
        this.location = location;
        gameMode = flags.contains("spectator") ? GameMode.SPECTATOR : GameMode.SURVIVAL;
        sneaking = flags.contains("sneaking");
        invisible = flags.contains("invisible");
        op = flags.contains("op");
        inventory.setHelmet(null);
        for (String flag : flags) {
            if (flag.startsWith("helmet=")) {
                inventory.setHelmet(new ItemStack(Material.valueOf(flag.substring(7))));
            }
        }
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        // Only invisibility can be active here; Bukkit reports any effect the player actually has.
        return invisible && type == PotionEffectType.INVISIBILITY;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** An op has every permission; nobody else has any. */
    @Override
    public boolean hasPermission(String permission) {
        // The permission name is ignored, unlike Bukkit, where a permission whose default is true
        // is held by every player, op or not.
        return op;
    }

    public void playerListName(Component name) {
        print("list name", name);
    }

    @Override
    public void sendActionBar(Component message) {
        print("action bar", message);
    }

    @Override
    public void sendMessage(String message) {
        out.println(name + " message: " + message);
    }

    private void print(String what, Component component) {
        out.println(name + " " + what + ": " + LegacyComponentSerializer.legacyAmpersand().serialize(component));
    }
}
