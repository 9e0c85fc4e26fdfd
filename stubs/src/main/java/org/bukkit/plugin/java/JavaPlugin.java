// Stand-in for Bukkit's JavaPlugin (not the real API).
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File dataFolder;
	private Map<String, Map<String, Object>> commands;
	private boolean enabled;

	public void init(Server server, String name, File dataFolder, Map<String, Map<String, Object>> commands) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
		this.commands = commands;
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public FileConfiguration getConfig() {
		// A new empty configuration each call, read from no file; Bukkit's JavaPlugin loads
		// config.yml once and returns that same object.
		return new FileConfiguration();
	}

	// the usage plugin.yml gives a command of this plug-in, or null where it declares no such command
	public String getUsage(String command) {
		Map<String, Object> declared = commands.get(command);
		return declared == null ? null : (String) declared.getOrDefault("usage", "/<command>");
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
