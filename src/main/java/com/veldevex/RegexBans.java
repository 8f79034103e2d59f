/*
 * Bans players by exact name, by a regular expression over names and by IPv4 address or last-octet
 * range, and lets staff inspect the addresses each player has used. Bans live in banlist.yml in
 * the data folder, and each player's addresses live in data/<lower-cased name>.yml. On join,
 * onPlayerJoin first records the address, then runs getipbanned, getregbanned and getbanned and
 * kicks on a hit. onCommand checks permissions with checkperm, resolves targets through getplayers
 * and isip, and writes bans through the set methods. onEnable must run first, because it sets the
 * plugin field that every data path is built from and registers the join listener.
 */
package com.veldevex;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class RegexBans extends JavaPlugin implements Listener {
	/**
	 * Set to this in onEnable, and every data-folder path in the class goes through it, so these
	 * methods need onEnable to have run.
	 */
	RegexBans plugin;

	/**
	 * LOW priority runs this before normal-priority listeners on the same join.
	 */
	@EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		String address = player.getAddress().getAddress().toString().split("/")[player
				.getAddress().toString().split("/").length - 1]
				.split(":")[0].trim();
		String playername = player.getName().toLowerCase();
		File yamlFile = new File(plugin.getDataFolder() + File.separator
				+ "data" + File.separator + playername + ".yml");
		// A failed create is ignored here; loadConfiguration then yields an empty configuration
		// and the save below still runs.
		if (!yamlFile.exists()) {
			try {
				yamlFile.createNewFile();
			} catch (IOException e) {
			}
		}
		YamlConfiguration addresses = YamlConfiguration
				.loadConfiguration(yamlFile);
		List<String> mylist;
		if (addresses.contains("addresses")) {
			mylist = addresses.getStringList("addresses");
		} else {
			mylist = new ArrayList<String>();
		}
		// Removing and re-adding moves the current address to the end, so the list keeps no
		// duplicates and its last entry is the latest address, e.g. [a, b] joining from a becomes
		// [b, a]; getplayers reads that last entry.
		if (mylist.contains(address)) {
			mylist.remove(address);
		}
		mylist.add(address);
		addresses.set("addresses", mylist);
		try {
			addresses.save(yamlFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The address is saved before these checks, so a kicked player's address is still
		// recorded; the checks run in the order IP, regex, name.
		if (getipbanned(address)) {
			player.kickPlayer("The IP Ban Hammer has spoken!");
		}
		if (getregbanned(playername)) {
			player.kickPlayer("The Regex Ban Hammer has spoken!");
		}
		if (getbanned(playername)) {
			player.kickPlayer("The Ban Hammer has spoken!");
		}
	}
	/**
	 * Sets Bukkit's own ban flag, then records or deletes a banned-players entry keyed by UUID
	 * string, or by name when no UUID is available. Returns false when banning an entry that
	 * already exists, whose reason and duration are still overwritten, when unbanning an absent
	 * entry, or on any exception.
	 */
	public Boolean setbanned(OfflinePlayer player,String reason,Long time,boolean ban){
		try {
			boolean toreturn = true;
			player.setBanned(ban);
			String playername = player.getName().toLowerCase();
			File yamlFile = new File(plugin.getDataFolder() + File.separator +"banlist.yml");
			YamlConfiguration bans = YamlConfiguration.loadConfiguration(yamlFile);
			if(ban){
				String uuidstr = player.getName();
				try{
				UUID uuid = player.getUniqueId();
				if(uuid != null){
					uuidstr = uuid.toString();
				}
				}catch(Exception e){
					
				}
				if(bans.contains("banned-players."+uuidstr)){
					toreturn = false;
				}
				bans.set("banned-players."+uuidstr+".reason", reason);
				bans.set("banned-players."+uuidstr+".duration", time);
			}else{
				String uuidstr = player.getName();
				try{
				UUID uuid = player.getUniqueId();
				if(uuid != null){
					uuidstr = uuid.toString();
				}
				}catch(Exception e){
					
				}
				if(!bans.contains("banned-players."+uuidstr)){
					toreturn = false;
				}
				// Setting a section to null deletes the key together with its reason and duration
				// children.
				bans.set("banned-players."+uuidstr,null);
			}
			bans.save(yamlFile);
			return toreturn;
		} catch (Exception e) {
			return false;
		}
		
	}
	/**
	 * The regex itself becomes the config key under banned-regexes; the return value is false when
	 * banning an existing key, when unbanning a missing one, or on any exception.
	 */
	public Boolean setregbanned(String regex,String reason,Long time,boolean ban){
		try {
			boolean toreturn = true;
			File yamlFile = new File(plugin.getDataFolder() + File.separator +"banlist.yml");
			YamlConfiguration bans = YamlConfiguration.loadConfiguration(yamlFile);
			if(ban){
				if(bans.contains("banned-regexes."+regex)){
					toreturn = false;
				}
				bans.set("banned-regexes."+regex+".reason", reason);
				bans.set("banned-regexes."+regex+".duration", time);
			}else{
				if(!bans.contains("banned-regexes."+regex)){
					toreturn = false;
				}
				bans.set("banned-regexes."+regex,null);
			}
			bans.save(yamlFile);
			return toreturn;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/**
	 * Checks banlist.yml for the player's UUID or name first, and only when neither key is present
	 * falls back to Bukkit's ban flag for players who have played before. A missing banlist.yml is
	 * created and answers false at once, and any exception also answers false.
	 */
	public boolean getbanned(String playername){
		OfflinePlayer player = Bukkit.getOfflinePlayer(playername);
		try {
			File yamlFile = new File(plugin.getDataFolder() + File.separator +"banlist.yml");
			if (!yamlFile.exists()) {
				yamlFile.createNewFile();
				return false;
			}
			YamlConfiguration yaml=YamlConfiguration.loadConfiguration(yamlFile);
			if(!yaml.contains("banned-players")){
				return false;
			}
			Set<String> bans = yaml.getConfigurationSection("banned-players.").getKeys(false);
			if(bans.contains(player.getUniqueId().toString())){
				return true;
			}else if(bans.contains(player.getName())){
				return true;
			}
	} catch (Exception e) {
		return false;
	}
		if(player.hasPlayedBefore()){
			return player.isBanned();
		}else{
			return false;
		}
	}
	/**
	 * Returns true at the first stored key that matches; a missing banlist.yml loads as an empty
	 * configuration and gives false.
	 */
	public boolean getregbanned(String playername){
		File yamlFile = new File(plugin.getDataFolder() + File.separator +"banlist.yml");
		YamlConfiguration bans = YamlConfiguration.loadConfiguration(yamlFile);
		// regexes are stored as section keys by setregbanned
		if(bans.isConfigurationSection("banned-regexes")){
			Set<String> regexes = bans.getConfigurationSection("banned-regexes").getKeys(false);
			for(String current : regexes){
				// String.matches needs the whole lower-cased name to match, so a regex "bob" bans
				// only "bob", not "bobby". A regex that does not compile is skipped.
				try{
				if(playername.matches(current)){
					return true;
				}
				}catch(Exception e){
				}
			}
		}
		return false;
	}
	public Boolean setipbanned(String ip,String reason,Long time,boolean ban) {
		try {
			boolean toreturn = true;
			File yamlFile = new File(plugin.getDataFolder() + File.separator + "banlist.yml");
			YamlConfiguration ipbans = YamlConfiguration.loadConfiguration(yamlFile);
			if(ban){
				if(ipbans.contains("banned-ips."+ip.replace(".", "-"))){
					toreturn = false;
				}
				ipbans.set("banned-ips."+ip.replace(".", "-")+".reason",reason);
				ipbans.set("banned-ips."+ip.replace(".", "-")+".duration",time);
				ipbans.save(yamlFile);
				return toreturn;
			}else{
				if(!ipbans.contains("banned-ips."+ip)){
					toreturn = false;
				}
				ArrayList<String> bans = new ArrayList<String>();
				bans.addAll(ipbans.getConfigurationSection("banned-ips.").getKeys(false));
				for (String current : bans) {
					String[] ipParts = ip.split("\\.");
					String[] currentParts = current.split("-");
					// The trailing dash keeps "1.2.3.x" from matching a key such as "1-2-34-5".
					if(current.startsWith(ipParts[0]+"-" + ipParts[1]+ "-" + ipParts[2]+ "-")) {
					int currentstart;
					int currentstop;
					if (current.contains("/")) {
					 // A last octet written "a/b" is the inclusive range a to b; a plain number is
					 // a range of one.
					 currentstart = Integer.parseInt(currentParts[3].split("/")[0]);
					 currentstop = Integer.parseInt(currentParts[3].split("/")[1]);
					} else {
						currentstart = Integer.parseInt(currentParts[3]);
						currentstop = Integer.parseInt(currentParts[3]);
					}
					int ipstart;
					int ipstop;
					if (ip.contains("/")) {
						ipstart = Integer.parseInt(ipParts[3].split("/")[0]);
						ipstop = Integer.parseInt(ipParts[3].split("/")[1]);
					} else {
						ipstart = Integer.parseInt(ipParts[3]);
						ipstop = Integer.parseInt(ipParts[3]);
					}
					// Only an entry that overlaps the pardoned range is removed, with the exact key, and
					// its leftover pieces are written back, so a split range never keeps its original key.
					if (ipstart <= currentstop && ipstop >= currentstart) {
					String currentreason = ipbans.getString("banned-ips." + current + ".reason");
					String currentduration = ipbans.getString("banned-ips." + current + ".duration");
					// Also deletes a key stored under exactly the pardoned dashed form, before the
					// overlapping entry itself is removed.
					ipbans.set("banned-ips."+StringUtils.replace(ip, ".", "-"), null);
					ipbans.set("banned-ips."+current, null);
					if (ipstart > currentstart) {
						ipbans.set("banned-ips."+ipParts[0]+"-"+ipParts[1]+"-"+ipParts[2]+"-" + currentstart+"/"+(ipstart-1)+".reason",currentreason);
						ipbans.set("banned-ips."+ipParts[0]+"-"+ipParts[1]+"-"+ipParts[2]+"-" + currentstart+"/"+(ipstart-1)+".duration",currentduration);
					}
					if (ipstop < currentstop) {
						ipbans.set("banned-ips."+ipParts[0]+"-"+ipParts[1]+"-"+ipParts[2]+"-" + (ipstop + 1)+"/"+(currentstop)+".reason",currentreason);
						ipbans.set("banned-ips."+ipParts[0]+"-"+ipParts[1]+"-"+ipParts[2]+"-" + (ipstop + 1)+"/"+(currentstop)+".duration",currentduration);
					}
						// Any overlap counts as a successful pardon, whatever the exact-key check
						// found.
						toreturn = true;
					}
				}
			}
				ipbans.save(yamlFile);
				return toreturn;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public boolean getipbanned(String ip) {
		try {
			File yamlFile;
			YamlConfiguration ipbans;
			yamlFile = new File(plugin.getDataFolder() + File.separator
					+ "banlist.yml");
			if (!yamlFile.exists()) {
				yamlFile.createNewFile();
				return false;
			}
			ipbans = YamlConfiguration.loadConfiguration(yamlFile);
			ArrayList<String> bans = new ArrayList<String>();

			if(!ipbans.contains("banned-ips")){
				return false;
			}
			bans.addAll(ipbans.getConfigurationSection("banned-ips.").getKeys(
					false));
			for (String current : bans) {
				String[] ipParts = ip.split("\\.");
				String[] currentParts = current.split("-");
				if (current.startsWith(ipParts[0] + "-" + ipParts[1] + "-" + ipParts[2]
						+ "-")) {
					int currentstart;
					int currentstop;
					if (current.contains("/")) {
						currentstart = Integer.parseInt(currentParts[3].split("/")[0]);
						currentstop = Integer.parseInt(currentParts[3].split("/")[1]);
					} else {
						currentstart = Integer.parseInt(currentParts[3]);
						currentstop = Integer.parseInt(currentParts[3]);
					}
					int ipstart = Integer.parseInt(ipParts[3]);
					if ((ipstart >= currentstart) && (ipstart <= currentstop)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return false;
	}

	public ArrayList<String> isip(String string) {
		if (string.startsWith("!")) {
			string = string.substring(1);
		}
		ArrayList<String> mylist = new ArrayList<String>();
		if (StringUtils.countMatches(string, ".") == 3) {
			try {
				Double.parseDouble((string.replace("/", "").replace(".", "")));
				if(string.contains("/")){
					String[] args = string.split("/");
					String[] addressParts = args[0].split("\\.");
					int start = Integer.parseInt(addressParts[3]);
					int stop = Integer.parseInt(args[1]);
					// When stop is below start the loop never runs and an empty list is returned.
					for (int i = start; i < stop + 1; i++) {
						mylist.add(addressParts[0] + "." + addressParts[1] + "." + addressParts[2] + "." + i);
					}
					return mylist;
				} else {
					mylist.add(string);
					return mylist;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		} else {
			return null;
		}
	}

	/**
	 * A non-IP argument naming a player who has played before is returned as is; otherwise it is
	 * compiled as a regex and matched against whole names of online players, or of all known
	 * offline players when offline is set, and a regex that fails to compile is returned as the
	 * literal name. An IP argument selects players by recorded or current address. An empty result
	 * is returned as null.
	 */
	@SuppressWarnings("deprecation")
	public ArrayList<String> getplayers(String string, boolean offline) {
		ArrayList<String> mylist = new ArrayList<String>();
		ArrayList<String> iplist = isip(string);
		if (iplist == null) {
			if (Bukkit.getOfflinePlayer(string).hasPlayedBefore()) {
				mylist.add(string);
				return mylist;
			}else{
			Pattern pattern;
			try {
				pattern = Pattern.compile(string);
			} catch (Exception e1) {
				mylist.add(string);
				return mylist;
			}
			if(offline){
			for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
				Matcher matcher = pattern.matcher(player.getName());
				if (matcher.matches()) {
					mylist.add(player.getName());
				}
			}
			if (mylist.size() > 0) {
				return mylist;
			}else{
				return null;
			}
			}else{
				for(Player player : Bukkit.getOnlinePlayers()) {
					Matcher matcher = pattern.matcher(player.getName());
					if (matcher.matches()) {
						mylist.add(player.getName());
					}
				}
				if (mylist.size() > 0) {
					return mylist;
				}else{
					return null;
				}
			}
			}
			
			
		}
		// isip has already stripped the "!", so iplist holds the addresses and the flag only
		// inverts the offline matching.
		boolean exclude = false;
		if (string.startsWith("!")) {
			string = string.substring(1, string.length());
			exclude = true;
		}
		if (offline) {
			//TODO: ACCOUNT FOR UUIDS
			File folder = new File(plugin.getDataFolder() + File.separator
					+ "data");
			FilenameFilter ymlFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					String lowercaseName = name.toLowerCase();
					if (lowercaseName.endsWith(".yml")) {
						return true;
					} else {
						return false;
					}
				}
			};
			File[] files = folder.listFiles(ymlFilter);
			if (files == null) {
				return null;
			}
			for (File myfile : files) {
				// The file name is the lower-cased player name written by onPlayerJoin, so
				// returned names are lower case.
				String name = myfile.getName().replace(".yml", "");
				File yamlFile = new File(plugin.getDataFolder()
						+ File.separator + "data" + File.separator
						+ name.toLowerCase() + ".yml");
				YamlConfiguration.loadConfiguration(yamlFile);
				List<String> myaddresses = null;
				try {
					myaddresses = YamlConfiguration.loadConfiguration(yamlFile)
							.getStringList("addresses");
					if (getConfig().getBoolean("check-all-previous-addresses")) {
						// Exclude mode adds players none of whose addresses fall in the range;
						// normal mode adds a player on the first match.
						if (exclude) {
							boolean contains = false;
							for (String ip : iplist) {
								if (myaddresses.contains(ip)) {
									contains = true;
								}
							}
							if (!contains) {
								mylist.add(name);
							}
						} else {
							for (String ip : iplist) {
								if (myaddresses.contains(ip)) {
									mylist.add(name);
									break;
								}
							}
						}
					} else {
						// The last entry is the latest address; an empty list throws here and the
						// catch skips that file.
						String address = myaddresses.get(myaddresses.size() - 1);
						if (exclude) {
							boolean contains = false;
							for (String ip : iplist) {
								if (address.equals(ip)) {
									contains = true;
								}
							}
							if (!contains) {
								mylist.add(name);
							}
						} else {
							for (String ip : iplist) {
								if (address.equals(ip)) {
									mylist.add(name);
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

			}
		} else {
				for (Player player : Bukkit.getOnlinePlayers()) {
					String address = player.getAddress().getAddress()
					 .toString().split("/")[player.getAddress()
					 .toString().split("/").length - 1]
					 .split(":")[0].trim();
					// With the option off, only the player's current connection address is
					// compared.
					if (getConfig().getBoolean("check-all-previous-addresses") == false) {
						for (String ip : iplist) {
							if (ip.equals(address)) {
								mylist.add(player.getName());
								break;
							}
						}
					} else {
						File yamlFile = new File(plugin.getDataFolder()
								+ File.separator + "data" + File.separator
								+ player.getName().toLowerCase() + ".yml");
						YamlConfiguration.loadConfiguration(yamlFile);
						List<String> myaddresses = null;
						try {
							myaddresses = YamlConfiguration.loadConfiguration(
									yamlFile).getStringList("addresses");
							for (String ip : iplist) {
								if (myaddresses.contains(ip)) {
									mylist.add(player.getName());
									break;
								}
							}
						} catch (Exception e) {
						}
					}
				}
		}
			
		if (mylist.size() > 0) {
			return mylist;
		} else {
			return null;
		}
	}

	/**
	 * Arguments after the first, minus "-o", are joined into a line that /ban uses as the kick
	 * message. Bukkit treats a false return as failed usage; it is returned on denied permission
	 * and on some not-found cases.
	 */
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		String line = "";
		for (int i = 1; i < args.length; i++) {
			if (!args[i].equals("-o")) {
				line = line + args[i] + " ";
			}
		}
		line = line.trim();
		if (cmd.getName().equalsIgnoreCase("ban")) {
			if (args.length > 0) {
			if(checkperm(player, "bukkit.command.ban.player")){
				boolean offline = false;
				// A trailing "-o" widens the search to offline players and needs its own
				// permission.
				if (args[args.length-1].equals("-o")) {
					if (checkperm(player, "bukkit.command.ban.player.offline")) {
						offline = true;
					} else {
						msg(player, getmsg("MSG0"));
						return false;
					}
				}
				ArrayList<String> toban = getplayers(args[0],offline);
				if (toban != null) {
					for(String current : toban){
					// Online matches are banned if not already banned and always kicked, with the
					// joined line or "Banned"; the rest are banned as offline players.
					if(Bukkit.getPlayer(current) != null){
					if(!Bukkit.getPlayer(current).isBanned()){
						Bukkit.getPlayer(current).setBanned(true);
						msg(player,"&4Banned player: &f"+current+"&7.");
					}
					if(line.length() > 0) {
					Bukkit.getPlayer(current).kickPlayer(line);
					}
					else {
					Bukkit.getPlayer(current).kickPlayer("Banned");
					}
					continue;
					}else {
					Bukkit.getOfflinePlayer(current).setBanned(true);
					msg(player,"&4Banned offline player: &f"+current+"&7.");
					}
				}
			}else {
				// When no player matched, an argument with three dots is reported not found rather
				// than banned as a name; anything else is banned as an unknown player name.
				if(StringUtils.countMatches(args[0],".") == 3){
					msg(player,"&4Could not find: &f"+args[0]);
					return false;
				}
				Bukkit.getOfflinePlayer(args[0]).setBanned(true);
				msg(player,"&4Banned unknown player: &f"+args[0]+"&7.");
				return true;
			}
			return true;
			}else {
				msg(player, getmsg("MSG0"));
				return false;
			}}
			else {
				msg(player, "&7use &a/ban <stuff>");
			}
		} else if(cmd.getName().equalsIgnoreCase("banreg")){
			if(args.length>0){
				if(checkperm(player, "bukkit.command.ban.regex")){
					// A reason is taken only when exactly two arguments are given; the duration is
					// always -1, and the result is not reported to the sender.
					if(args.length==2){
						setregbanned(args[0], args[1], (long) -1, true);
					}else{
						setregbanned(args[0], "The Regex Hammer has spoken!", (long) -1, true);
					}
				}else{
					msg(player, getmsg("MSG0"));
					return false;
				}
			}else{
				msg(player, "&7use &a/banreg <regex>");
			}
		} else if(cmd.getName().equalsIgnoreCase("pardonreg")){
			if(args.length > 0){
				if(checkperm(player, "bukkit.command.unban.regex")){
					setregbanned(args[0], "", (long) -1, false);
				}else{
					msg(player,getmsg("MSG0"));
					return false;
				}
			}else{
				msg(player,"&7use &a/pardonreg <regex>");
			}
		} else if(cmd.getName().equalsIgnoreCase("banip")){
			if(args.length>0){
				if(checkperm(player,"bukkit.command.ban.ip")){
					String reason = "You are IP Banned";
					if (args.length>1){
						reason = args[1];
					}
					String check = args[0].replaceAll("\\d", "");
					check = StringUtils.replace(check, ".", "");
					check = StringUtils.replace(check, "/", "", 1);
					if ((!check.equals("")) || (StringUtils.countMatches(args[0], "\\") >= 2) || (StringUtils.countMatches(args[0], ".") != 3)){
						msg(player,"&7Invalid IP: &c"+args[0]+"&7.");
					} else {
						Boolean result = setipbanned(args[0], reason, (long)-1, true);
						// A null result from an exception gets the same already-banned message as
						// false.
						if (result != null && result) {
							msg(player,"&7Banned &c"+args[0]+"&7.");
						} else {
							msg(player,"&7IP "+args[0]+" is &calready&7 Banned.");
						}
					}
				}else{
					msg(player,getmsg("MSG0"));
					return false;
				}
			}else{
				msg(player,"&7use &a/banip <iprange>");
			}
		} else if(cmd.getName().equalsIgnoreCase("pardonip")){
			if(args.length > 0){
				if(checkperm(player, "bukkit.command.unban.ip")){
					String check = args[0].replaceAll("\\d", "");
					check = StringUtils.replace(check, ".", "");
					check = StringUtils.replace(check, "/", "", 1);
					if ((!check.equals("")) || (StringUtils.countMatches(args[0], "\\") >= 2) || (StringUtils.countMatches(args[0], ".") != 3)){
						msg(player,"&7Invalid IP: &c"+args[0]+"&7.");
					} else {
						Boolean result = setipbanned(args[0], "", (long) -1, false);
						if (result != null && result) {
							msg(player,"&7Pardoned &a"+args[0]+"&7.");
						} else {
							msg(player,"&7IP &c"+args[0]+"&7 was not banned.");
						}
					}
				}else{
					msg(player,getmsg("MSG0"));
					return false;
				}
			}else{
				msg(player,"&7use &a/pardonip <iprange>");
			}
		} else if(cmd.getName().equalsIgnoreCase("baniplist")) {
			try {
				File yamlFile = new File(plugin.getDataFolder() + File.separator
						+ "banlist.yml");
				YamlConfiguration ipbans = YamlConfiguration.loadConfiguration(yamlFile);
				// Any exception, such as from a missing banned-ips section, is reported as no
				// banned addresses; the stored dashes are turned back into dots for display.
				Set<String> bans = ipbans.getConfigurationSection("banned-ips.").getKeys(false);
				msg(player,"&7Banned IPs:&c "+StringUtils.replace(StringUtils.join(bans,"&7, &c"),"-","."));
			}catch (Exception e) {
				msg(player,"&7There are &cno&7 banned IP addresses.");
			}
		} else if(cmd.getName().equalsIgnoreCase("getip")) {
			if (args.length > 0) {
				if (checkperm(player, "regexbans.getip")) {
					try {
						// Stays "null" when the player is not online, and the lookup then goes on
						// from the stored file alone.
						String address = "null";
						try {
							address = Bukkit.getPlayer(args[0]).getAddress()
							.getAddress().toString()
							.split("/")[Bukkit.getPlayer(args[0])
							.getAddress().toString().split("/").length - 1]
							.split(":")[0].trim();
						}catch (Exception e2) {
						}
						File dataFolder = new File(plugin.getDataFolder()
								+ File.separator + "data");
						File yamlFile = new File(plugin.getDataFolder()
								+ File.separator + "data" + File.separator
								+ args[0].toLowerCase() + ".yml");
						// Rejects a name whose path resolves outside the data folder, such as
						// "../banlist", and names with no stored file.
						if (yamlFile.getCanonicalPath().startsWith(dataFolder.getCanonicalPath() + File.separator)
								&& yamlFile.exists()) {
							YamlConfiguration addresses = YamlConfiguration.loadConfiguration(yamlFile);
							// The player's current address, when known, is shown in green within
							// the list.
							msg(player,"&9"+args[0]+"&f: &7"+StringUtils.join(addresses.getStringList("addresses"),"&7, &7").replace(address, "&a"+address+"&7"));
						}else{
							msg(player,"&7Player &cnot &7found.");
						}
					}catch (Exception e2) {
						msg(player,"&7Player &cnot &7found.");
					}
				}else {
					msg(player,getmsg("MSG0"));
				}
			}else {
				msg(player,"&7use &a/getip <player>");
			}
			}
		return true;
	}
	public void onDisable() {
	}	
	public void onEnable(){
		// Must be set before anything else, since every data path is built from it.
		plugin = this;
		// Passing true rewrites english.yml from the jar on every start.
		saveResource("english.yml",true);
		getConfig().options().copyDefaults(true);
		Map<String,Object> defaults= new HashMap<String,Object>();
		// The version is written on each start, while the defaults below are added only when their
		// key is missing, so existing settings are kept.
		getConfig().set("version", "0.0.3");
		defaults.put("language", "english");
		defaults.put("check-all-previous-addresses", false);
		Iterator<Map.Entry<String, Object>> it = defaults.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, Object> node = it.next();
		if(!getConfig().contains(node.getKey())){
			getConfig().set(node.getKey(),node.getValue());
		}
		}
		// The file is placed two directories above the data folder and gets its header only when
		// it does not yet exist.
		String path = getDataFolder() + File.separator + "../../" + File.separator + "banned-regexes.txt";
		File myfile = new File(path);
		if(!myfile.exists()) {
			try {
				System.out.println("PATH EXISTS");
				myfile.createNewFile();
				myfile = null;
				FileWriter fr = new FileWriter(path);
		        fr.write("# Unused File by RegexBans due to API limitations\n" +
		        		 "# regex | ban date | banned by | banned until | reason");
		        fr.close();
			}catch(IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("NULL PATH " + path);
		}
		// saveConfig writes config.yml first, so saveDefaultConfig, which does not overwrite an
		// existing file, leaves it as written.
		saveConfig();
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this, this);
	}
	/**
	 * A null player is the console and is always allowed. Otherwise the exact node, operator
	 * status or a wildcard on any shorter prefix grants access, e.g. "bukkit.command.ban.player"
	 * is also granted by "bukkit.*", "bukkit.command.*" or "bukkit.command.ban.*".
	 */
	public boolean checkperm(Player player,String perm){
		boolean hasperm = false;
		String[] nodes = perm.split("\\.");
		String prefix = "";
		if(player==null){
			return true;
		}
		if(player.hasPermission(perm)){
			hasperm = true;
		}else{
			if (player.isOp()){
				hasperm = true;
			}else{
				for(int i = 0; i < (nodes.length-1);i++){
					prefix = prefix + nodes[i] + ".";
					if (player.hasPermission(prefix+"*")){
						hasperm = true;
					}
				}
			}
		}
		return hasperm;
	}
	/**
	 * Reads <language>.yml from the data folder on every call; a missing key makes colorise throw
	 * on null and the method returns "", which msg then drops.
	 */
	public String getmsg(String key){
		File yamlFile = new File(getDataFolder(), getConfig().getString("language").toLowerCase()+".yml");
		YamlConfiguration.loadConfiguration(yamlFile);
		try {
			return colorise(YamlConfiguration.loadConfiguration(yamlFile).getString(key));
		} catch (Exception e) {
			return "";
		} 
	}
	/**
	 * Replaces only the listed ampersand codes with the section-sign form, e.g. "&4Banned" becomes
	 * "§4Banned"; other ampersands are left alone.
	 */
	public String colorise(String mystring){
		String[] codes = new String[] {"&1","&2","&3","&4","&5","&6","&7","&8","&9","&0","&a","&b","&c","&d","&e","&f","&r","&l","&m","&n","&o","&k"};
		for(String code : codes){
			mystring = mystring.replace(code, "§"+code.charAt(1));
		}
		return  mystring;
	}
	/**
	 * Null and empty messages are dropped, and a null player sends to the console.
	 */
	public void msg(Player player,String mystring){
		if(mystring == null){
			return;
		}
		if(mystring.equals("")){
			return;
		}
		if(player==null){
			Bukkit.getConsoleSender().sendMessage(colorise(mystring));
		}else{
		if(!(player instanceof Player)){
			Bukkit.getConsoleSender().sendMessage(colorise(mystring));
		}else{
		player.sendMessage(colorise(mystring));
		}
		}
	}
}
