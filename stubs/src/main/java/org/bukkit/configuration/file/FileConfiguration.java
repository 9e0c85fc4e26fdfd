// Stand-in for Bukkit's FileConfiguration (not the real API): SignBank only keeps one.
package org.bukkit.configuration.file;

public class FileConfiguration {
}
