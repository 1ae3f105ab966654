// Stand-in of the Minecraft server API (see README): the game modes that the plug-in names.
package org.bukkit;

public enum GameMode {
    SURVIVAL, SPECTATOR
}
