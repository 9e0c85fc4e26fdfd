// Stand-in for Bukkit's World (not the real API): the blocks of the stand-in server, by x, y and z.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private final Map<String, Block> blocks = new HashMap<>();

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + ";" + y + ";" + z, key -> new Block(x, y, z));
	}
}
