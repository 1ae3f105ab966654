/*
 * Builds an action-bar strip for each viewer showing other players in front of them, placed by
 * horizontal angle relative to the viewer's yaw. Config is reread on every run, so reloaded values
 * apply at once. For each eligible viewer, targets are filtered by world, game mode, optional
 * sneak, invisibility and mask hiding, optional range and field of view, then mapped to a slot, a
 * distance icon and an optional height arrow. buildBar then settles slot collisions and renders
 * the text. Colors are assigned per UUID on first sight and reused both for bar icons and tab-list
 * names.
 */
package com.jalrevan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class LocatorTask extends BukkitRunnable {

    private final JalreVan plugin;
    /**
     * Entries are never removed while this instance lives, so a player keeps the same color across
     * relogs.
     */
    private final Map<UUID, NamedTextColor> playerColors = new HashMap<>();
    /**
     * Round-robin cursor into COLORS; from the ninth new player on, colors repeat.
     */
    private int colorIndex = 0;
    private static final NamedTextColor[] COLORS = {
        NamedTextColor.RED, NamedTextColor.BLUE, NamedTextColor.GREEN, NamedTextColor.YELLOW,
        NamedTextColor.AQUA, NamedTextColor.LIGHT_PURPLE, NamedTextColor.GOLD, NamedTextColor.WHITE
    };

    // Distance icons
    private static final char ICON_CLOSE = '\u2B24'; // ⬤ large circle (close)
    private static final char ICON_MEDIUM = '\u25A0'; // ■ filled square
    private static final char ICON_FAR = '\u25CF'; // ● black circle
    private static final char ICON_VERY_FAR_DEFAULT = '\u2022'; // • small dot

    private static final char ARROW_UP = '\uA71B'; // ꜛ  raised up arrow
    private static final char ARROW_DOWN = '\uA71C'; // ꜜ  raised down arrow

    private static final char EMPTY_CHAR = '\u00B7'; // · middle dot baseline
    private static final char BORDER_L = '\u00AB'; // «
    private static final char BORDER_R = '\u00BB'; // »

    public LocatorTask(JalreVan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        double fovDegrees = plugin.getConfig().getDouble("fov-degrees", 120.0);
        double maxRange = plugin.getConfig().getDouble("max-range", 0.0);
        boolean hideSneaking = plugin.getConfig().getBoolean("hide-sneaking", true);
        boolean hideInvisible = plugin.getConfig().getBoolean("hide-invisible", true);
        boolean hideMasked = plugin.getConfig().getBoolean("hide-masked", true);
        boolean showVerticalArrows = plugin.getConfig().getBoolean("show-vertical-arrows", true);
        double verticalThreshold = plugin.getConfig().getDouble("vertical-threshold", 10.0);
        boolean colorTabNames = plugin.getConfig().getBoolean("color-tab-names", true);
        int barWidth = plugin.getConfig().getInt("bar-width", 51);
        int closeThreshold = plugin.getConfig().getInt("distance-thresholds.close", 179);
        int mediumThreshold = plugin.getConfig().getInt("distance-thresholds.medium", 230);
        int farThreshold = plugin.getConfig().getInt("distance-thresholds.far", 281);
        String veryFarIconStr = plugin.getConfig().getString("distance-thresholds.very-far-icon", "•");
        // Only the first char of the configured icon is used, and an empty string falls back to
        // the default.
        char veryFarIcon = veryFarIconStr.isEmpty() ? ICON_VERY_FAR_DEFAULT : veryFarIconStr.charAt(0);

        Collection<? extends Player> onlinePlayers = plugin.getServer().getOnlinePlayers();

        // Tab names are colored for every online player, including viewers who disabled their bar.
        if (colorTabNames) {
            for (Player p : onlinePlayers) {
                NamedTextColor color = getPlayerColor(p.getUniqueId());
                p.playerListName(Component.text(p.getName()).color(color));
            }
        }

        for (Player player : onlinePlayers) {
            // Skipped viewers get no update here, so whatever bar they last received is not
            // cleared by this code.
            if (plugin.getDisabledPlayers().contains(player.getUniqueId()) || player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }

            List<TrackedPlayer> trackedPlayers = new ArrayList<>();
            Location pLoc = player.getLocation();
            float yaw = pLoc.getYaw();

            for (Player target : onlinePlayers) {
                if (target.equals(player) || !target.getWorld().equals(player.getWorld())) {
                    continue;
                }
                if (target.getGameMode() == GameMode.SPECTATOR) {
                    continue;
                }
                if (hideSneaking && target.isSneaking()) {
                    continue;
                }
                if (hideInvisible && target.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
                    continue;
                }
                if (hideMasked && isWearingMask(target)) {
                    continue;
                }

                Location tLoc = target.getLocation();
                double distance = pLoc.distance(tLoc);
                if (maxRange > 0 && distance > maxRange) {
                    continue;
                }

                double dx = tLoc.getX() - pLoc.getX();
                double dz = tLoc.getZ() - pLoc.getZ();
                // Yaw 0 faces +Z and grows toward -X, so atan2(-dx, dz) yields a bearing in the
                // same convention; a target at dx=-1, dz=0 gives 90.
                double angleToTarget = Math.toDegrees(Math.atan2(-dx, dz));
                // Yaw can be any float, so the raw difference may exceed a full turn; after
                // normalizing, negative values lie left of center.
                double angleDiff = normalizeAngle(angleToTarget - yaw);

                double halfFov = fovDegrees / 2.0;
                // With the default 120, only targets within 60 degrees either side of the look
                // direction are kept.
                if (angleDiff < -halfFov || angleDiff > halfFov) {
                    continue;
                }

                NamedTextColor color = getPlayerColor(target.getUniqueId());

                char distanceIcon = getDistanceIcon(distance, closeThreshold, mediumThreshold, farThreshold, veryFarIcon);

                // Vertical arrow (±10 by default)
                double yDiff = tLoc.getY() - pLoc.getY();
                char verticalArrow = 0; // 0 means none
                if (showVerticalArrows && Math.abs(yDiff) > verticalThreshold) {
                    verticalArrow = yDiff > 0 ? ARROW_UP : ARROW_DOWN;
                }

                // Maps -halfFov..halfFov linearly onto slots 0..barWidth-1; with defaults,
                // angleDiff 0 gives round(0.5*50)=25, the middle of 51 slots, and -60 gives slot
                // 0.
                int barPosition = (int) Math.round(((angleDiff + halfFov) / fovDegrees) * (barWidth - 1));
                barPosition = Math.max(0, Math.min(barWidth - 1, barPosition));

                trackedPlayers.add(new TrackedPlayer(target.getName(), color, distanceIcon, verticalArrow, barPosition, distance));
            }

            if (trackedPlayers.isEmpty()) {
                // An empty component replaces a bar from an earlier run once no target is visible.
                player.sendActionBar(Component.empty());
            } else {
                player.sendActionBar(buildBar(trackedPlayers, barWidth));
            }
        }
    }

    private Component buildBar(List<TrackedPlayer> trackedPlayers, int barWidth) {
        // Sorting by slot settles collisions in left-to-right order; it reorders the caller's list
        // in place.
        trackedPlayers.sort((a, b) -> Integer.compare(a.barPosition, b.barPosition));

        TrackedPlayer[] bar = new TrackedPlayer[barWidth];

        for (TrackedPlayer tp : trackedPlayers) {
            int pos = tp.barPosition;
            // On a collision the nearer player keeps the slot and the other is displaced; at equal
            // distance the one already placed stays.
            if (bar[pos] == null) {
                bar[pos] = tp;
            } else {
                if (tp.distance < bar[pos].distance) {
                    pushToAdjacent(bar, pos, bar[pos], barWidth);
                    bar[pos] = tp;
                } else {
                    pushToAdjacent(bar, pos, tp, barWidth);
                }
            }
        }

        Component result = Component.empty()
                .append(Component.text(BORDER_L + " ")
                        .color(NamedTextColor.DARK_GRAY));

        for (int i = 0; i < barWidth; i++) {
            if (bar[i] != null) {
                TrackedPlayer tp = bar[i];
                // The arrow is an extra character before the icon, so each arrow widens the
                // rendered bar by one and shifts later slots right.
                if (tp.verticalArrow != 0) {
                    result = result.append(Component.text(tp.verticalArrow)
                            .color(NamedTextColor.WHITE));
                }
                result = result.append(Component.text(tp.icon).color(tp.color));
            } else {
                result = result.append(Component.text(EMPTY_CHAR)
                        .color(NamedTextColor.DARK_GRAY));
            }
        }

        result = result.append(Component.text(" " + BORDER_R)
                .color(NamedTextColor.DARK_GRAY));

        return result;
    }

    private void pushToAdjacent(TrackedPlayer[] bar, int originalPos, TrackedPlayer tp, int barWidth) {
        // Tries up to four slots away, left before right at each step; from slot 10 the order is
        // 9, 11, 8, 12, 7, 13, 6, 14. If none of these is free and in range, tp is not placed on
        // the bar.
        for (int d = 1; d < 5; d++) {
            if (originalPos - d >= 0 && bar[originalPos - d] == null) {
                bar[originalPos - d] = tp;
                return;
            }
            if (originalPos + d < barWidth && bar[originalPos + d] == null) {
                bar[originalPos + d] = tp;
                return;
            }
        }
    }

    /**
     * Thresholds are inclusive upper bounds checked nearest first; with defaults, 200 blocks
     * exceeds 179 but is within 230, giving the square.
     */
    private char getDistanceIcon(double distance, int close, int medium, int far, char veryFar) {
        if (distance <= close) {
            return ICON_CLOSE;
        }
        if (distance <= medium) {
            return ICON_MEDIUM;
        }
        if (distance <= far) {
            return ICON_FAR;
        }
        return veryFar;
    }

    private boolean isWearingMask(Player player) {
        // Only the helmet slot is checked; a null helmet counts as no mask.
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null) {
            return false;
        }
        Material type = helmet.getType();
        return type == Material.CARVED_PUMPKIN
                || type == Material.SKELETON_SKULL
                || type == Material.WITHER_SKELETON_SKULL
                || type == Material.ZOMBIE_HEAD
                || type == Material.CREEPER_HEAD
                || type == Material.DRAGON_HEAD
                || type == Material.PLAYER_HEAD
                || type.name().equals("PIGLIN_HEAD"); // looked up by name, absent on older versions
    }

    public NamedTextColor getPlayerColor(UUID uuid) {
        // computeIfAbsent makes a UUID take a color and advance the cursor only the first time it
        // is seen.
        return playerColors.computeIfAbsent(uuid, k -> {
            NamedTextColor color = COLORS[colorIndex % COLORS.length];
            colorIndex++;
            return color;
        });
    }

    private double normalizeAngle(double angle) {
        // Java's % keeps the dividend's sign, so -350 stays -350 here and is then shifted to 10.
        angle %= 360.0;
        if (angle > 180.0) {
            angle -= 360.0;
        }
        if (angle < -180.0) {
            angle += 360.0;
        }
        return angle;
    }

    /**
     * Holds one visible target's values for a single viewer's bar during one run.
     */
    private static class TrackedPlayer {

        final String name;
        final NamedTextColor color;
        final char icon;
        final char verticalArrow; // 0 = none
        final int barPosition;
        final double distance;

        TrackedPlayer(String name, NamedTextColor color, char icon, char verticalArrow, int barPosition, double distance) {
            this.name = name;
            this.color = color;
            this.icon = icon;
            this.verticalArrow = verticalArrow;
            this.barPosition = barPosition;
            this.distance = distance;
        }
    }
}
