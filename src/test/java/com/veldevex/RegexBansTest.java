/*
 * Runs the RegexBans plug-in end to end: each test drives a fresh Server with console lines, then
 * checks what was printed and the YAML files saved under plugins/RegexBans. The Server constructor
 * sets the static Bukkit.server, so Bukkit lookups and OfflinePlayer ban state always refer to the
 * newest server. raw captures System.out around Server.handle, run strips colour codes from that,
 * and file, yaml and bannedIps read back what the plug-in saved.
 */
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
	/**
	 * JUnit makes a new folder before each test and deletes it afterwards, so no saved file
	 * carries over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	@Before
	public void start() throws Exception {
		// The constructor points Bukkit at this server, so its played, banned and online tables
		// start empty for each test.
		server = new Server(folder.getRoot());
	}

	/** Runs console lines and gives what was printed, colour codes and all. */
	private String raw(String... lines) throws Exception {
		// The original stream is kept so that the finally block can restore it even when a line
		// throws; otherwise later output would still go into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is encoded as UTF-8 so that "§" decodes the same way when the buffer is read
		// back.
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
		// "§." drops each "§" and the one character after it, so "§9Alice§f" becomes "Alice".
		return raw(lines).replaceAll("§.", "");
	}

	private File file(String name) {
		return new File(folder.getRoot(), "plugins/RegexBans/" + name);
	}

	private YamlConfiguration yaml(String name) {
		return YamlConfiguration.loadConfiguration(file(name));
	}

	private Set<String> bannedIps() {
		// Fails with a NullPointerException when no IP was ever banned, so callers ban an address
		// first.
		return yaml("banlist.yml").getConfigurationSection("banned-ips").getKeys(false);
	}

	@Test
	public void enableWritesItsFilesAndKeepsSettings() throws Exception {
		YamlConfiguration config = yaml("config.yml");
		assertEquals("0.0.3", config.getString("version"));
		assertEquals("english", config.getString("language"));
		assertEquals(Boolean.FALSE, config.get("check-all-previous-addresses"));
		assertTrue(file("english.yml").exists());
		assertTrue(new File(folder.getRoot(), "banned-regexes.txt").exists());
		config.set("language", "custom");
		config.set("check-all-previous-addresses", true);
		config.save(file("config.yml"));
		// A second Server over the same folder enables the plug-in again; the settings saved above
		// must survive that.
		new Server(folder.getRoot());
		config = yaml("config.yml");
		assertEquals("custom", config.getString("language"));
		assertTrue(config.getBoolean("check-all-previous-addresses"));
	}

	@Test
	public void joinRecordsAddressesAndKicksForAnIpBan() throws Exception {
		run("join Alice 127.0.0.5", "join Alice 127.0.0.6", "join Alice 127.0.0.5");
		// The joins from .5, .6 and .5 leave [.6, .5]: a repeated address moves to the end rather
		// than being stored twice.
		assertEquals(Arrays.asList("127.0.0.6", "127.0.0.5"), yaml("data/alice.yml").getStringList("addresses"));
		assertTrue(run("banip 127.0.0.7", "join Carl 127.0.0.7").contains("Carl was kicked: The IP Ban Hammer has spoken!"));
		assertFalse(run("join Dora 27.0.0.7").contains("kicked"));
	}

	@Test
	public void banByNameByIpRangeAndUnknown() throws Exception {
		// Bob and Dave quit, so they stay offline with recorded addresses; Alice and Carl remain
		// online.
		run("join Bob 127.0.0.6", "quit Bob", "join Dave 127.0.0.50", "quit Dave", "join Alice 127.0.0.5", "join Carl 127.0.0.60");
		assertTrue(run("ban Alice no griefing").contains("Alice was kicked: no griefing"));
		assertTrue(run("ban Carl").contains("Carl was kicked: Banned"));
		assertTrue(Bukkit.getOfflinePlayer("Alice").isBanned());
		// The range covers last octets 1 to 10, so Bob at .6 is inside it and Dave at .50 is not;
		// -o reaches offline players.
		assertTrue(run("ban 127.0.0.1/10 -o").contains("Banned offline player: bob."));
		assertFalse(Bukkit.getOfflinePlayer("Dave").isBanned());
		// The test expects "!" to select Dave at .50, outside the range.
		assertTrue(run("ban !127.0.0.1/10 -o").contains("Banned offline player: dave."));
		assertTrue(run("ban Zed").contains("Banned unknown player: Zed."));
		assertTrue(Bukkit.getOfflinePlayer("Zed").isBanned());
		// No player has been recorded at .99.
		assertTrue(run("ban 127.0.0.99").contains("Could not find: 127.0.0.99"));
	}

	@Test
	public void regexBanKicksAtJoinUntilPardoned() throws Exception {
		// "[abc" is not a valid pattern, and the run must go on to store the second one.
		run("banreg [abc", "banreg gr[ie]+f+er cheating");
		assertEquals("cheating", yaml("banlist.yml").getString("banned-regexes.gr[ie]+f+er.reason"));
		assertTrue(run("join Griefer 127.0.0.5").contains("Griefer was kicked: The Regex Ban Hammer has spoken!"));
		assertFalse(run("pardonreg gr[ie]+f+er", "join Grifer 127.0.0.6").contains("kicked"));
	}

	@Test
	public void banIpTakesAddressesAndRangesAndRefusesInvalidOnes() throws Exception {
		assertTrue(run("banip 127.0.0.5").contains("Banned 127.0.0.5."));
		run("banip 127.0.1.1/20 proxies");
		// Dots become dashes in the key because ConfigurationSection.set splits paths on "." and
		// would otherwise nest sections.
		assertEquals("proxies", yaml("banlist.yml").getString("banned-ips.127-0-1-1/20.reason"));
		assertTrue(run("join Eve 127.0.1.12").contains("Eve was kicked: The IP Ban Hammer has spoken!"));
		// The file bytes are saved here to prove that the invalid addresses below write nothing.
		byte[] before = Files.readAllBytes(file("banlist.yml").toPath());
		assertTrue(run("banip 127.0.x.9").contains("Invalid IP: 127.0.x.9."));
		assertTrue(run("banip 127.0.9").contains("Invalid IP: 127.0.9."));
		assertTrue(Arrays.equals(before, Files.readAllBytes(file("banlist.yml").toPath())));
	}

	@Test
	public void pardonIpLeavesTheOuterPiecesOfARange() throws Exception {
		run("banip 127.0.0.1/10");
		assertTrue(run("pardonip 127.0.0.4/6").contains("Pardoned 127.0.0.4/6."));
		// Last octets 1 to 10 minus 4 to 6 leave 1 to 3 and 7 to 10.
		assertEquals(new HashSet<String>(Arrays.asList("127-0-0-1/3", "127-0-0-7/10")), bannedIps());
		assertTrue(run("pardonip 127.0.0.50").contains("IP 127.0.0.50 was not banned."));
	}

	@Test
	public void pardonIpLeavesEntriesItDoesNotOverlap() throws Exception {
		run("banip 127.0.0.4", "banip 127.0.0.10", "pardonip 127.0.0.4", "pardonip 27.0.0.10");
		assertEquals(Collections.singleton("127-0-0-10"), bannedIps());
	}

	@Test
	public void banIpListShowsAddressesWithDots() throws Exception {
		assertTrue(run("baniplist").contains("There are no banned IP addresses."));
		// Keys are stored with dashes but listed with dots.
		assertTrue(run("banip 127.0.0.5", "banip 127.0.0.7/9", "baniplist").contains("Banned IPs: 127.0.0.5, 127.0.0.7/9"));
	}

	@Test
	public void getIpMarksTheCurrentAddressAndStaysInTheDataFolder() throws Exception {
		run("join Alice 127.0.0.4", "join Alice 127.0.0.5");
		assertTrue(raw("getip Alice").contains("§9Alice§f: §7127.0.0.4§7, §7§a127.0.0.5§7"));
		assertTrue(run("getip Nobody").contains("Player not found."));
		// From the data folder, "../config" would reach config.yml, which must not be read as a
		// player.
		assertTrue(run("getip ../config").contains("Player not found."));
	}

	@Test
	public void setbannedRecordsUnderTheUuidAndKicksAtJoin() throws Exception {
		RegexBans plugin = (RegexBans) server.plugin;
		OfflinePlayer alice = Bukkit.getOfflinePlayer("Alice");
		assertTrue(plugin.setbanned(alice, "x", -1L, true));
		assertEquals("x", yaml("banlist.yml").getString("banned-players." + alice.getUniqueId() + ".reason"));
		// Server.join refuses names in its own ban set before any event fires, so the name ban is
		// cleared for the plug-in's own check to run.
		alice.setBanned(false);
		assertTrue(run("join Alice 127.0.0.5").contains("Alice was kicked: The Ban Hammer has spoken!"));
		assertTrue(plugin.setbanned(alice, "", -1L, false));
		assertFalse(run("join Alice 127.0.0.5").contains("kicked"));
	}

	@Test
	public void setbannedTwiceAnswersFalse() throws Exception {
		RegexBans plugin = (RegexBans) server.plugin;
		assertTrue(plugin.setbanned(Bukkit.getOfflinePlayer("Bob"), "x", -1L, true));
		// The second identical ban returns false because the player is already banned.
		assertFalse(plugin.setbanned(Bukkit.getOfflinePlayer("Bob"), "x", -1L, true));
	}

	@Test
	public void permissionNodesOpAndParentWildcards() throws Exception {
		run("join Bob 127.0.0.9", "join Carl 127.0.0.10", "join Dan 127.0.0.11", "join Eve 127.0.0.12");
		assertTrue(run("as Bob banip 127.0.0.20").contains("[to Bob] You do not have permission to do that."));
		// Bob's refused command must not have created the banned-ips section.
		assertFalse(yaml("banlist.yml").contains("banned-ips"));
		// Player.hasPermission matches exact nodes only, so Dan passing with bukkit.command.*
		// shows that the plug-in itself checks parent wildcards.
		run("op Bob", "perm Carl bukkit.command.ban.ip", "perm Dan bukkit.command.*", "perm Eve bukkit.command.ban.player");
		assertTrue(run("as Bob banip 127.0.0.20").contains("[to Bob] Banned 127.0.0.20."));
		assertTrue(run("as Carl banip 127.0.0.21").contains("[to Carl] Banned 127.0.0.21."));
		assertTrue(run("as Dan banip 127.0.0.22").contains("[to Dan] Banned 127.0.0.22."));
		assertTrue(run("as Eve ban Zed -o").contains("[to Eve] You do not have permission to do that."));
		assertFalse(Bukkit.getOfflinePlayer("Zed").isBanned());
	}

	@Test
	public void commandsWithoutArgumentsAnswerTheirUse() throws Exception {
		String out = run("ban", "banreg", "pardonreg", "banip", "pardonip", "getip");
		for (String use : new String[] {"/ban <stuff>", "/banreg <regex>", "/pardonreg <regex>", "/banip <iprange>", "/pardonip <iprange>", "/getip <player>"}) {
			// The assertion message names the usage line that is missing.
			assertTrue(use, out.contains("use " + use));
		}
	}

	@Test
	public void checkAllPreviousAddressesCountsEveryRecordedAddress() throws Exception {
		run("join Bob 127.0.0.5", "join Bob 127.0.0.7", "quit Bob", "join Alice 127.0.0.5", "join Alice 127.0.0.6");
		// With the setting off, no player's latest address is .5: Bob's is .7 and Alice's is .6.
		assertTrue(run("ban 127.0.0.5 -o").contains("Could not find"));
		// getConfig caches the loaded configuration, so this change takes effect without saving.
		server.plugin.getConfig().set("check-all-previous-addresses", true);
		assertTrue(run("ban 127.0.0.5").contains("Alice was kicked: Banned"));
		assertTrue(run("ban 127.0.0.5 -o").contains("Banned offline player: bob."));
	}
}
