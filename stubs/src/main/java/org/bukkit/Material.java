// Stand-in for Bukkit's Material (not the real API): the block types SignBank uses.
package org.bukkit;

public enum Material {
	AIR, SIGN_POST, WALL_SIGN
}
