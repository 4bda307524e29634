// Stand-in for a Bukkit server.
package org.bukkit;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File pluginFolder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Thread thread = Thread.currentThread();

    public Server(File pluginFolder, PrintStream out) {
        this.pluginFolder = pluginFolder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        for (File jar : server.pluginFolder.listFiles((folder, name) -> name.endsWith(".jar"))) server.load(jar);
        new BufferedReader(new InputStreamReader(System.in)).lines().takeWhile(line -> !line.equals("stop")).forEach(server::console);
        server.stop();
    }

    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(pluginFolder, name));
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) commands.put((String) command, plugin);
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public void print(String line) {
        out.println(line);
    }

    public void kick(Player player, String reason) {
        if (Thread.currentThread() != thread) throw new IllegalStateException("Kick off the server thread");
        // Cancelling PlayerKickEvent does not stop the kick here; Bukkit keeps the player online
        // when the event is cancelled.
        fire(new PlayerKickEvent(), player, reason);
        // No PlayerQuitEvent follows the kick, while Bukkit fires one when a kicked player leaves.
        players.remove(player.getName(), player);
        print(player.getName() + " was kicked: " + reason);
    }

    public void console(String line) {
        String[] words = (line + "  ").split(" ", 3);
        Player player = players.get(words[1]);
        if (words[0].equals("wait")) {
            scheduler.advance(Long.parseLong(words[1]) * 20);
        } else if (words[0].equals("join")) {
            players.put(words[1], player = new Player(words[1], words[2].trim().equals("op"), this));
            fire(new PlayerJoinEvent(), player, null);
        } else if (player == null) {
            print(words[1] + " is not online");
        } else if (words[0].equals("chat")) {
            chat(player, words[2].trim());
        } else if (words[0].equals("quit")) {
            players.remove(words[1]);
            fire(new PlayerQuitEvent(), player, null);
        } else {
            PlayerEvent event = Map.of("move", new PlayerMoveEvent(), "interact", new PlayerInteractEvent(),
                    "interact-entity", new PlayerInteractEntityEvent()).get(words[0]);
            if (event != null) print(line + ": " + (fire(event, player, null) ? "cancelled" : "allowed"));
        }
        scheduler.advance(1);
    }

    private void chat(Player player, String text) {
        if (!text.startsWith("/")) {
            if (!CompletableFuture.supplyAsync(() -> fire(new AsyncPlayerChatEvent(), player, text)).join()) print("<" + player.getName() + "> " + text);
        } else if (!fire(new PlayerCommandPreprocessEvent(), player, text)) {
            String[] args = text.substring(1).split(" +");
            // The boolean from onCommand is ignored here, whereas Bukkit sends the command's
            // plugin.yml usage text when it returns false.
            JavaPlugin plugin = commands.get(args[0]);
            if (plugin == null) player.sendMessage("Unknown command: " + text);
            else plugin.onCommand(player, new Command(args[0]), args[0], Arrays.copyOfRange(args, 1, args.length));
        }
    }

    private boolean fire(PlayerEvent event, Player player, String message) {
        pluginManager.callEvent(event.with(player, message));
        return event.isCancelled();
    }
}
