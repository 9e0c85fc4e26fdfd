// Stand-in for Bukkit's Player (not the real API).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final World world;
	private Location location;
	private int level;
	private float exp;

	public Player(String name, World world) {
		super(name);
		this.world = world;
		// Every player starts at 0, 64, 0 in this stub's world.
		this.location = new Location(world, 0, 64, 0);
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public float getExp() {
		return exp;
	}

	public void setExp(float exp) {
		this.exp = exp;
	}
}
