// Stand-in for the Bukkit server API, not a server: an online player, whose ops and nodes the stand-in Server keeps.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	private final InetSocketAddress address;

	public Player(String name, InetSocketAddress address) {
		super(name);
		this.address = address;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void kickPlayer(String message) {
		System.out.println(getName() + " was kicked: " + message);
		Bukkit.getServer().online.remove(getName().toLowerCase());
	}

	/** Only the exact nodes granted to this player. */
	public boolean hasPermission(String node) {
		Set<String> nodes = Bukkit.getServer().nodes.get(getName().toLowerCase());
		return nodes != null && nodes.contains(node);
	}

	public boolean isOp() {
		return Bukkit.getServer().ops.contains(getName().toLowerCase());
	}

	public void sendMessage(String message) {
		System.out.println("[to " + getName() + "] " + message);
	}
}
