// Stand-in for Bukkit's ChatColor (not the real API): the colours SignBank uses.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), GOLD('6'), GREEN('a'), AQUA('b'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00A7" + code;
	}

	public static String stripColor(String text) {
		// Drops § with any character after it; Bukkit's drops only valid codes.
		return text.replaceAll("\u00A7.", "");
	}
}
