// Stand-in for the Bukkit server API, not a server: a player by name, whose state the stand-in Server keeps.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {
	private final String name;

	public OfflinePlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The offline-mode UUID, made from the name. */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public boolean hasPlayedBefore() {
		return Bukkit.server.played.containsKey(name.toLowerCase());
	}

	public boolean isBanned() {
		return Bukkit.server.banned.contains(name.toLowerCase());
	}

	public void setBanned(boolean banned) {
		if (banned) {
			Bukkit.server.banned.add(name.toLowerCase());
		} else {
			Bukkit.server.banned.remove(name.toLowerCase());
		}
	}
}
