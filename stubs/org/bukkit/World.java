// Stand-in of the Minecraft server API (see README): worlds are told apart by name.
package org.bukkit;

public record World(String name) {
}
