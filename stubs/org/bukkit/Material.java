// Stand-in of the Minecraft server API (see README): the helmets that the plug-in names, and one plain one.
package org.bukkit;

public enum Material {
    CARVED_PUMPKIN, SKELETON_SKULL, WITHER_SKELETON_SKULL, ZOMBIE_HEAD, CREEPER_HEAD, DRAGON_HEAD,
    PLAYER_HEAD, PIGLIN_HEAD, IRON_HELMET
}
