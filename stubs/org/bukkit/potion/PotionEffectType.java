// Stand-in of the Minecraft server API (see README): the one effect that the plug-in names.
package org.bukkit.potion;

public enum PotionEffectType {
    INVISIBILITY
}
