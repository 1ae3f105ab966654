/*
 * Runs the plugin's lifecycle and keeps a repeating LocatorTask plus an in-memory set of players
 * who opted out. Enabling writes the default config and schedules the task. The /jalrevan command
 * either reloads config and reschedules through startTask, or flips the caller's UUID in the
 * opt-out set. The task reads that set on each run, so opt-outs take effect without a restart but
 * are lost when the server stops.
 */
package com.jalrevan;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class JalreVan extends JavaPlugin {

    /**
     * Shared by reference with LocatorTask through getDisabledPlayers, so a toggle applies on the
     * task's next run.
     */
    private final Set<UUID> disabledPlayers = new HashSet<>();
    private LocatorTask locatorTask;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        startTask();
        getLogger().info("JalreVan enabled! Replicating 1.21.6 Locator Bar via Action Bar.");
    }

    @Override
    public void onDisable() {
        if (locatorTask != null) {
            locatorTask.cancel();
        }
        getLogger().info("JalreVan disabled.");
    }

    public void startTask() {
        // Cancelling first keeps a reload from leaving two timers running that would both send
        // action bars.
        if (locatorTask != null) {
            locatorTask.cancel();
        }
        
        // Interval is in server ticks; the default of 1 runs every tick, and the task starts with
        // no delay.
        int interval = getConfig().getInt("update-interval", 1);
        // A new task instance starts with an empty color map, so a reload reassigns player colors.
        locatorTask = new LocatorTask(this);
        locatorTask.runTaskTimer(this, 0L, interval);
    }

    public Set<UUID> getDisabledPlayers() {
        return disabledPlayers;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("jalrevan")) {
            // reload is handled before the toggle logic, so it never changes the caller's own
            // state, and it is the only branch gated by a permission.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("jalrevan.toggle")) {
                    sender.sendMessage("§cYou don't have permission.");
                    return true;
                }
                reloadConfig();
                startTask();
                sender.sendMessage("§a[JalreVan] §fConfiguration reloaded!");
                return true;
            }

            Player player = (Player) sender;
            UUID uuid = player.getUniqueId();

            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("on")) {
                    disabledPlayers.remove(uuid);
                    player.sendMessage("§a[JalreVan] §fLocator bar §aenabled§f.");
                    return true;
                } else if (args[0].equalsIgnoreCase("off")) {
                    disabledPlayers.add(uuid);
                    player.sendMessage("§a[JalreVan] §fLocator bar §cdisabled§f.");
                    return true;
                }
            }

            // Toggle when no on/off argument is given
            if (disabledPlayers.contains(uuid)) {
                disabledPlayers.remove(uuid);
                player.sendMessage("§a[JalreVan] §fLocator bar §aenabled§f.");
            } else {
                disabledPlayers.add(uuid);
                player.sendMessage("§a[JalreVan] §fLocator bar §cdisabled§f.");
            }
            return true;
        }
        // Returning false lets Bukkit show the usage text for any other command routed here.
        return false;
    }
}
