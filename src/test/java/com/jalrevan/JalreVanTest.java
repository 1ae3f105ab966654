/*
 * Tests the JalreVan plug-in by feeding the Server class scripted lines (players with position,
 * yaw and flags, their commands and clock ticks) and checking the lines it prints. Each test calls
 * run once or more: it may first write a config.yml into the temporary folder, then builds a fresh
 * Server in the field server, plays the script through to onDisable and returns every printed
 * line. The helpers bars and icons pull out one player's action bars, which the tests compare
 * whole or by icon position. In the expected bars, "&8« " takes four characters, and slot 25 of
 * the 51 slots is straight ahead.
 */
package com.jalrevan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every test loads the plug-in from plugin.yml through the stand-in server, as the start command
 * does, and reads what it prints. Ann, the viewer, stands at the origin facing +z, so +x is on her
 * left.
 */
class JalreVanTest {

    /**
     * Fields are: name, world w, x y z = 0 64 0, yaw 0, then flags; op makes Player.hasPermission
     * answer true.
     */
    private static final String ANN = "player Ann w 0 64 0 0 op\n";

    /**
     * JUnit gives each test a new folder, but runs within one test share it and its config.yml.
     */
    @TempDir
    Path dir;
    /**
     * Holds the last run's server so a test can inspect its task list after onDisable.
     */
    private Server server;

    private Path configFile() {
        return dir.resolve("plugins/JalreVan/config.yml");
    }

    /**
     * With null config the folder stays empty, so the plug-in saves its default; otherwise the
     * file exists before enable and is kept.
     */
    private List<String> run(String config, String input) throws Exception {
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        return run(new BufferedReader(new StringReader(input)));
    }

    private List<String> run(BufferedReader in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // UTF-8 on both sides keeps icons such as ⬤ and ꜛ intact.
        server = new Server(dir.toFile(), new PrintStream(bytes, true, UTF_8));
        server.run(in);
        return bytes.toString(UTF_8).lines().toList();
    }

    /**
     * An empty string in the result means an empty bar was still sent.
     */
    private static List<String> bars(List<String> out, String name) {
        String prefix = name + " action bar: ";
        return out.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    /** The bars without their colours and empty slots, e.g. "« ⬤⬤ »". */
    private static List<String> icons(List<String> out, String name) {
        // Each "&" is dropped with the code character after it, as is each "·": "&8« ··&a⬤&8·· »"
        // gives "« ⬤ »".
        return bars(out, name).stream().map(bar -> bar.replaceAll("&.|·", "")).toList();
    }

    @Test
    void enableWritesDefaultConfigLogsAndRunsTimerUntilDisable() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        // The plug-in's logger takes its name from the data folder, plugins/JalreVan.
        Logger.getLogger("JalreVan").addHandler(handler);
        List<String> out = run(null, ANN + "tick 3\n");
        // Removed so the handler does not stay on the JVM-wide logger; flush pushes
        // StreamHandler's buffered output into log.
        Logger.getLogger("JalreVan").removeHandler(handler);
        handler.flush();
        assertTrue(log.toString().contains("INFO: JalreVan enabled! Replicating 1.21.6 Locator Bar via Action Bar."));
        // Three ticks give three bars, so the timer fired on every tick of this run.
        assertEquals(3, bars(out, "Ann").size());
        try (var in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertEquals(new String(in.readAllBytes(), UTF_8), Files.readString(configFile()));
        }
        // Empty after onDisable, so disabling cancelled the timer.
        assertTrue(server.getTasks().isEmpty());
    }

    @Test
    void barShowsPlayersInViewAtTheirSlotsInTheirColours() throws Exception {
        // Bob is 45° to Ann's right (slot 44), Cid 45° to her left and 16 blocks up (slot 6).
        List<String> out = run(null, ANN + "player Bob w -10 64 10 0\nplayer Cid w 10 80 10 0\ntick\n"
                + ANN.replace(" 0 op", " 90 op") + "tick\n");
        // Slots 0 to 5 are dots and Cid sits at 6; his ꜛ is extra and takes no slot. Then come 37
        // dots for slots 7 to 43, Bob at 44 and dots for 45 to 50.
        assertEquals("&8« " + "·".repeat(6) + "&fꜛ&a⬤&8" + "·".repeat(37) + "&9⬤&8" + "·".repeat(6) + " »",
                bars(out, "Ann").get(0));
        // Facing -x, Ann has Bob 45° to her left and Cid behind.
        assertEquals("« ⬤ »", icons(out, "Ann").get(1));
        // Bob now sits in slot 6, with no arrow, since he stands at Ann's height.
        assertEquals(4 + 6, bars(out, "Ann").get(1).indexOf("&9⬤"));
        // Both are behind Bob.
        assertEquals(List.of("", ""), bars(out, "Bob"));
    }

    @Test
    void distanceIconsUseInclusiveThresholds() throws Exception {
        // 281 blocks to the left, 179 ahead, 230 and 320 to the right.
        List<String> out = run(null, ANN + "player B w 160 64 231 0\nplayer C w 0 64 179 0\n"
                + "player D w -138 64 184 0\nplayer E w -200 64 250 0\ntick\n");
        // Left to right: B at 281 is ●, C at 179 is ⬤, D at 230 is ■ and E at 320 is •.
        assertEquals(List.of("« ●⬤■• »"), icons(out, "Ann"));
    }

    @Test
    void arrowsShowOnlyPastVerticalThreshold() throws Exception {
        List<String> out = run(null, ANN + "player B w 10 53 10 0\nplayer C w 0 54 10 0\nplayer D w -10 75 10 0\ntick\n");
        // B is 11 below (ꜜ), C 10 below (no arrow) and D 11 above (ꜛ).
        assertEquals(List.of("« ꜜ⬤⬤ꜛ⬤ »"), icons(out, "Ann"));
    }

    @Test
    void nearerPlayerKeepsACollidingSlotAndTheOtherMovesLeft() throws Exception {
        // Cid, farther, takes slot 25 first; Bob, nearer, takes it over and Cid moves to 24.
        List<String> out = run(null, ANN + "player Cid w 0 64 20 0\nplayer Bob w 0 64 10 0\ntick\n");
        String bar = bars(out, "Ann").get(0);
        // In these runs the second player to appear is &9 and the third &a, whatever their names,
        // so here Cid is &9.
        assertEquals(4 + 24, bar.indexOf("&9⬤&a⬤"));
    }

    @Test
    void filtersHideTargetsAndSpectatingViewersGetNothing() throws Exception {
        // Bob is in another world, and Cid, Dan, Eve, Fay and Gus each carry one hiding flag. Hal
        // is 60 blocks off, past 50. Only Ivy, whose iron helmet does not hide her, remains.
        List<String> out = run("max-range: 50\n", ANN + "player Bob nether 0 64 10 0\nplayer Cid w 1 64 10 0 spectator\n"
                + "player Dan w 2 64 10 0 sneaking\nplayer Eve w 3 64 10 0 invisible\n"
                + "player Fay w 4 64 10 0 helmet=CARVED_PUMPKIN\nplayer Gus w 5 64 10 0 helmet=PIGLIN_HEAD\n"
                + "player Hal w 0 64 60 0\nplayer Ivy w -1 64 10 0 helmet=IRON_HELMET\ntick\n");
        assertEquals(List.of("« ⬤ »"), icons(out, "Ann"));
        // A spectating viewer gets no line at all, not even the empty bar that others get.
        assertEquals(List.of(), bars(out, "Cid"));
    }

    @Test
    void tabNamesTakeEachPlayersColourWhileEnabled() throws Exception {
        List<String> out = run(null, ANN + "player Bob w 0 64 10 0\ntick\n");
        assertTrue(out.containsAll(List.of("Ann list name: &cAnn", "Bob list name: &9Bob")));
        // The same folder is reused, so this file replaces the default saved by the first run.
        out = run("color-tab-names: false\n", ANN + "tick\n");
        assertTrue(out.stream().noneMatch(l -> l.contains("list name")));
    }

    @Test
    void jalrevanTogglesAndOnOffSetTheBar() throws Exception {
        // The bar starts on, so the first toggle turns it off and the tick sends Ann nothing. Only
        // the final tick sends a bar.
        List<String> out = run(null, ANN + "Ann /jalrevan\ntick\nAnn /jalrevan\nAnn /jalrevan off\nAnn /jalrevan on\ntick\n");
        assertEquals(List.of("Ann message: §a[JalreVan] §fLocator bar §cdisabled§f.",
                "Ann message: §a[JalreVan] §fLocator bar §aenabled§f.",
                "Ann message: §a[JalreVan] §fLocator bar §cdisabled§f.",
                "Ann message: §a[JalreVan] §fLocator bar §aenabled§f."),
                out.stream().filter(l -> l.contains("message")).toList());
        assertEquals(1, bars(out, "Ann").size());
    }

    @Test
    void reloadAppliesNewSettingsWithOneTimer() throws Exception {
        String input = ANN + "player Bob w -10 64 10 0\ntick 2\nAnn /jalrevan reload\ntick 4\n";
        // The new config is written once the reload line is read, after the first two ticks ran
        // with the defaults.
        List<String> out = run(new BufferedReader(new StringReader(input)) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if ("Ann /jalrevan reload".equals(line)) {
                    Files.writeString(configFile(), "update-interval: 2\nfov-degrees: 60\n");
                }
                return line;
            }
        });
        assertTrue(out.contains("Ann message: §a[JalreVan] §fConfiguration reloaded!"));
        // Bob, 45° to the right, drops out of the narrower view.
        assertEquals(List.of("« ⬤ »", "« ⬤ »", "", ""), icons(out, "Ann"));
    }

    @Test
    void reloadNeedsPermission() throws Exception {
        List<String> out = run(null, ANN.replace(" op", "") + "Ann /jalrevan reload\n");
        // Without op, Ann gets only the refusal, and no bar since no tick runs.
        assertEquals(List.of("Ann message: §cYou don't have permission."), out);
    }

    @Test
    void consoleIsToldTheCommandIsForPlayers() throws Exception {
        List<String> out = run(null, "console /jalrevan reload\n");
        assertEquals(List.of("console message: §cThis command can only be used by players."), out);
    }
}
