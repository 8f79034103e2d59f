package com.veldevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test starts the stand-in server on a new folder, which loads the plug-in from plugin.yml and enables it. */
public class RegexBansTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	@Before
	public void start() throws Exception {
		server = new Server(folder.getRoot());
	}

	/** Runs console lines and gives what was printed, colour codes and all. */
	private String raw(String... lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			for (String line : lines) {
				server.handle(line);
			}
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	private String run(String... lines) throws Exception {
		return raw(lines).replaceAll("§.", "");
	}

	private File file(String name) {
		return new File(folder.getRoot(), "plugins/RegexBans/" + name);
	}

	private YamlConfiguration yaml(String name) {
		return YamlConfiguration.loadConfiguration(file(name));
	}

	private Set<String> bannedIps() {
		return yaml("banlist.yml").getConfigurationSection("banned-ips").getKeys(false);
	}

	@Test
	public void pardonIpLeavesEntriesItDoesNotOverlap() throws Exception {
		run("banip 127.0.0.4", "banip 127.0.0.10", "pardonip 127.0.0.4");
		assertEquals(Collections.singleton("127-0-0-10"), bannedIps());
	}

	@Test
	public void getIpMarksTheCurrentAddressAndStaysInTheDataFolder() throws Exception {
		run("join Alice 127.0.0.4", "join Alice 127.0.0.5");
		assertTrue(raw("getip Alice").contains("§9Alice§f: §7127.0.0.4§7, §7§a127.0.0.5§7"));
		assertTrue(run("getip Nobody").contains("Player not found."));
		assertTrue(run("getip ../config").contains("Player not found."));
	}

	@Test
	public void setbannedRecordsUnderTheUuidAndKicksAtJoin() throws Exception {
		RegexBans plugin = (RegexBans) server.plugin;
		OfflinePlayer alice = Bukkit.getOfflinePlayer("Alice");
		assertTrue(plugin.setbanned(alice, "x", -1L, true));
		assertEquals("x", yaml("banlist.yml").getString("banned-players." + alice.getUniqueId() + ".reason"));
		alice.setBanned(false);
		assertTrue(run("join Alice 127.0.0.5").contains("Alice was kicked: The Ban Hammer has spoken!"));
		assertTrue(plugin.setbanned(alice, "", -1L, false));
		assertFalse(run("join Alice 127.0.0.5").contains("kicked"));
	}

	@Test
	public void setbannedTwiceAnswersFalse() throws Exception {
		RegexBans plugin = (RegexBans) server.plugin;
		assertTrue(plugin.setbanned(Bukkit.getOfflinePlayer("Bob"), "x", -1L, true));
		assertFalse(plugin.setbanned(Bukkit.getOfflinePlayer("Bob"), "x", -1L, true));
	}}
