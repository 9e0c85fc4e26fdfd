// Stand-in for Bukkit's Sign (not the real API): a copy of a block's lines that update() writes back and prints.
package org.bukkit.block;

import org.bukkit.ChatColor;

public class Sign {
	private final Block block;
	private final String[] lines;

	Sign(Block block) {
		this.block = block;
		this.lines = block.lines.clone();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	/**
	 * Always true here, even if the block is no longer a sign, unlike Bukkit.
	 */
	public boolean update() {
		System.arraycopy(lines, 0, block.lines, 0, 4);
		System.out.println(ChatColor.stripColor("[sign " + block.getX() + ";" + block.getY() + ";" + block.getZ() + "] "
				+ String.join(" | ", lines)));
		return true;
	}
}
