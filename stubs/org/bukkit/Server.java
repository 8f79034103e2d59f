// Stand-in for the Bukkit server API, not a Minecraft server. It loads the plug-in that plugin.yml on the
// classpath names, keeps who has joined, its name bans, who is online, ops and permission nodes in memory for
// the run, and its main takes console lines from standard input:
//   join NAME IP | quit NAME | op NAME | perm NAME NODE | as NAME COMMAND ARGS... | COMMAND ARGS... | stop
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	final Map<String, OfflinePlayer> played = new HashMap<String, OfflinePlayer>();
	final Set<String> banned = new HashSet<String>();
	final CommandSender console = message -> System.out.println(message);
	public final Map<String, Player> online = new LinkedHashMap<String, Player>();
	public final Set<String> ops = new HashSet<String>();
	public final Map<String, Set<String>> nodes = new HashMap<String, Set<String>>();
	public final JavaPlugin plugin;
	private final Map<?, ?> commands;
	private final PluginManager pluginManager = new PluginManager();

	/** Loads the plug-in as a server does: plugin.yml, its main class, its data folder, then onEnable. */
	public Server(File folder) throws ReflectiveOperationException {
		Bukkit.server = this;
		Map<?, ?> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		commands = (Map<?, ?>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(folder, "plugins" + File.separator + description.get("name")));
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Runs one console line. */
	public void handle(String line) throws Exception {
		String[] words = line.trim().split(" +");
		String name = words.length > 1 ? words[1].toLowerCase() : "";
		switch (words[0]) {
		case "":
			break;
		case "join":
			join(words[1], words[2]);
			break;
		case "quit":
			// No quit event is called here, unlike Bukkit.
			online.remove(name);
			System.out.println(words[1] + " left.");
			break;
		case "op":
			ops.add(name);
			break;
		case "perm":
			if (!nodes.containsKey(name)) {
				nodes.put(name, new HashSet<String>());
			}
			nodes.get(name).add(words[2]);
			break;
		case "as":
			if (online.containsKey(name)) {
				command(online.get(name), Arrays.copyOfRange(words, 2, words.length));
			} else {
				System.out.println(words[1] + " is not online.");
			}
			break;
		default:
			command(console, words);
		}
	}

	/** A name that the server has banned is refused; anyone else comes online and the join event is called. */
	private void join(String name, String ip) throws Exception {
		if (banned.contains(name.toLowerCase())) {
			System.out.println(name + " may not join: banned from this server.");
			return;
		}
		Player player = new Player(name, new InetSocketAddress(InetAddress.getByName(ip), 0));
		online.put(name.toLowerCase(), player);
		played.put(name.toLowerCase(), new OfflinePlayer(name));
		System.out.println(name + " joined from " + ip + ".");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private void command(CommandSender sender, String[] words) {
		String label = words[0];
		// Only names that plugin.yml declares are looked up, with no aliases as Bukkit allows.
		if (commands.containsKey(label.toLowerCase())) {
			// The answer is dropped here, while Bukkit sends the usage from plugin.yml when it is
			// false.
			plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
		} else {
			System.out.println("Unknown command: " + label);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args[0]));
		System.out.println("Ready: join NAME IP | quit NAME | op NAME | perm NAME NODE | as NAME COMMAND... | COMMAND... | stop");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.handle(line);
			} catch (Exception e) {
				System.out.println("Could not run '" + line + "': " + e);
			}
		}
		server.plugin.onDisable();
	}
}
