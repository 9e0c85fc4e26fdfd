// Stand-in for Bukkit's CommandSender (not the real API): prints what it is sent as [name] text.
package org.bukkit.command;

import org.bukkit.ChatColor;

public class CommandSender {
	private final String name;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println(ChatColor.stripColor("[" + name + "] " + message));
	}
}
