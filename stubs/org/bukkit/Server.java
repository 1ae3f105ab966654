// Stand-in of the Minecraft server (see README): no game runs here. It loads the plug-in that
// plugin.yml names, then reads one line of input at a time: players' places, their commands and
// ticks of the server clock. What the plug-in sends is printed, a line for each.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File directory;
    private final PrintStream out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();

    /** Plug-ins get their data folder under plugins/ in {@code directory}. */
    public Server(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8))
                .run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public List<BukkitRunnable> getTasks() {
        return tasks;
    }

    /** Enables the plug-in, plays the input through, and disables the plug-in at its end. */
    public void run(BufferedReader in) throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        Map<?, ?> commands = (Map<?, ?>) description.get("commands");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(directory, "plugins/" + description.get("name")));
        plugin.onEnable();

        CommandSender console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                out.println("console message: " + message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        };
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.trim().split("\\s+");
            CommandSender sender = words[0].equals("console") ? console : players.get(words[0]);
            if (words[0].equals("tick")) {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    for (BukkitRunnable task : new ArrayList<>(tasks)) {
                        // A task that an earlier one cancelled in this tick does not run.
                        if (tasks.contains(task)) {
                            task.tick();
                        }
                    }
                }
            } else if (words[0].equals("player") && words.length >= 7) {
                Location location = new Location(new World(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Double.parseDouble(words[5]), Float.parseFloat(words[6]));
                players.computeIfAbsent(words[1], name -> new Player(name, out))
                        .update(location, Arrays.asList(words).subList(7, words.length));
            } else if (sender != null && words.length > 1 && words[1].startsWith("/")) {
                String name = words[1].substring(1);
                // Matches only the exact name listed; Bukkit also takes its aliases and ignores
                // case.
                if (commands.containsKey(name)) {
                    plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, 2, words.length));
                } else {
                    sender.sendMessage("Unknown command: /" + name);
                }
            } else if (!line.isBlank()) {
                out.println("Unreadable line: " + line);
            }
        }
        // Tasks stay scheduled here; Bukkit cancels a disabled plug-in's tasks itself.
        plugin.onDisable();
    }
}
