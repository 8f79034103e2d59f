// Stand-in for the Bukkit server API, not a server: with one listener, the stand-in Server needs no order.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Bukkit also has LOWEST, HIGH, HIGHEST and MONITOR.
	 */
	LOW, NORMAL
}
