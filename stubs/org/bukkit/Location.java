// Stand-in of the Minecraft server API (see README).
package org.bukkit;

public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;

    public Location(World world, double x, double y, double z, float yaw) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Minecraft's degrees: 0 faces +z, 90 faces -x. */
    public float getYaw() {
        return yaw;
    }

    public double distance(Location other) {
        // Ignores worlds, unlike Bukkit, which throws IllegalArgumentException for locations in
        // different worlds.
        return Math.sqrt(Math.pow(x - other.x, 2) + Math.pow(y - other.y, 2) + Math.pow(z - other.z, 2));
    }
}
