// Stand-in for the Minecraft server and Bukkit's Server (not the real program): it loads the plug-ins named on
// its command line by their plugin.yml, keeps one world, and reads the players' actions from standard input,
// one a line, as the README lists them. It prints what players read, signs and the "Minecraft" log.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	static final Logger LOG = Logger.getLogger("Minecraft");

	static {
		LOG.setUseParentHandlers(false);
		LOG.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println(record.getLevel() + ": " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	private final World world = new World();
	private final Map<String, Player> players = new HashMap<>();
	private final ServicesManager servicesManager = new ServicesManager();
	private final PluginManager pluginManager;

	// a server whose plug-ins keep their data under folder/plugins
	public Server(File folder) {
		pluginManager = new PluginManager(this, new File(folder, "plugins"));
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.addVault();
		for (String jar : args) {
			server.pluginManager.loadPlugin(new File(jar));
		}
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	// a plug-in named Vault, and an economy registered as its Economy provider
	public void addVault() {
		JavaPlugin vault = new JavaPlugin();
		vault.init(this, "Vault", null, Map.of());
		servicesManager.register(Economy.class, new Economy());
		pluginManager.enablePlugin(vault);
	}

	// runs each line as an action, then disables every plug-in as a server does when it stops
	public void run(BufferedReader in) throws IOException {
		for (String line; (line = in.readLine()) != null;) {
			try {
				act(line.trim().split(" ", 3));
			} catch (RuntimeException e) {
				System.out.println("Cannot read: " + line);
			}
		}
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			plugin.setEnabled(false);
		}
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, key -> new Player(key, world));
	}

	private void act(String[] words) {
		String rest = words.length > 2 ? words[2] : "";
		if (words[0].equals("xp")) {
			player(words[1]).setLevel(Integer.parseInt(rest));
		} else if (words[0].equals("eco")) {
			Economy economy = servicesManager.getRegistration(Economy.class).getProvider();
			// Sets the balance rather than adding to it: the deposit is the target minus the old
			// balance, so eco 100 over a balance of 30 deposits 70.
			economy.depositPlayer(words[1], Double.parseDouble(rest) - economy.getBalance(words[1]));
		} else if (words[1].startsWith("/")) {
			command(player(words[0]), words[1].substring(1), rest.isEmpty() ? new String[0] : rest.split(" "));
		} else if (words[1].equals("chat")) {
			PlayerChatEvent event = new PlayerChatEvent(player(words[0]), rest);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				System.out.println("<" + words[0] + "> " + rest);
			}
		} else if (words[1].equals("quit")) {
			pluginManager.callEvent(new PlayerQuitEvent(player(words[0])));
			players.remove(words[0]);
		} else {
			blockAction(player(words[0]), words[1], rest.split(" ", 4));
		}
	}

	private void blockAction(Player player, String action, String[] words) {
		int x = Integer.parseInt(words[0]), y = Integer.parseInt(words[1]), z = Integer.parseInt(words[2]);
		Block block = world.getBlockAt(x, y, z);
		switch (action) {
		case "sign" -> {
			block.setType(Material.SIGN_POST);
			SignChangeEvent event = new SignChangeEvent(block, player, new String[] { words.length > 3 ? words[3] : "", "", "", "" });
			pluginManager.callEvent(event);
			Sign sign = block.getState();
			for (int i = 0; i < 4; i++) {
				sign.setLine(i, event.getLine(i));
			}
			sign.update();
		}
		// A click always arrives as RIGHT_CLICK_BLOCK with no item or block face, which Bukkit's
		// event also carries.
		case "click" -> pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block));
		case "move" -> {
			player.teleport(new Location(world, x, y, z));
			pluginManager.callEvent(new PlayerMoveEvent(player));
		}
		case "break" -> {
			// The block always turns to air after the handlers run; in Bukkit a cancelled
			// BlockBreakEvent leaves the block, but this stub's event has no cancel flag.
			pluginManager.callEvent(new BlockBreakEvent(block, player));
			block.setType(Material.AIR);
		}
		default -> throw new IllegalArgumentException(action);
		}
	}

	private void command(Player player, String label, String[] args) {
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			// Only the first enabled plug-in whose plugin.yml declares this label gets the
			// command, and no permission is tested, unlike Bukkit.
			String usage = plugin.isEnabled() ? plugin.getUsage(label) : null;
			if (usage != null) {
				if (!plugin.onCommand(player, new Command(label), label, args)) {
					player.sendMessage(usage.replace("<command>", label));
				}
				return;
			}
		}
		player.sendMessage("Unknown command. Type \"/help\" for help.");
	}
}
