// Stand-in for the Bukkit server API, not a server: each call is answered by the running stand-in Server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	/** A name seen before gives that player, as it joined; any other a player that has not played before. */
	public static OfflinePlayer getOfflinePlayer(String name) {
		OfflinePlayer known = server.played.get(name.toLowerCase());
		return known != null ? known : new OfflinePlayer(name);
	}

	public static OfflinePlayer[] getOfflinePlayers() {
		return server.played.values().toArray(new OfflinePlayer[0]);
	}

	public static Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(server.online.values());
	}

	/**
	 * Exact name only here, while Bukkit also matches a name's beginning.
	 */
	public static Player getPlayer(String name) {
		return server.online.get(name.toLowerCase());
	}

	public static CommandSender getConsoleSender() {
		return server.console;
	}
}
