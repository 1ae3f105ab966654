// Stand-in of the Minecraft server API (see README): a task that the stand-in server runs on its ticks.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private Server server;
    private long countdown;
    private long period;

    /** First runs {@code delay} ticks after the next tick, then every {@code period} ticks. */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        server = plugin.getServer();
        countdown = delay + 1;
        this.period = period;
        // Rescheduling adds a second entry; Bukkit throws instead.
        server.getTasks().add(this);
    }

    public void cancel() {
        server.getTasks().remove(this);
    }

    /** Stand-in only: the server calls this on each tick while the task is scheduled. */
    public void tick() {
        if (--countdown <= 0) {
            countdown = period;
            run();
        }
    }
}
