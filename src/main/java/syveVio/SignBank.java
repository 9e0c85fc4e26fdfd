/*
 * Sets up a Bukkit plugin that keeps bank and account data in YAML files. On enable it creates the
 * data folder and its Accounts subfolder and writes starter files for banks, money accounts and XP
 * accounts where they are missing. It then loads each file through one reused YMLSaveHelper into
 * maps held in fields. Next it registers a SignBankListener that is given this plugin and reads
 * the config. Finally it takes Vault's economy and permission providers into static fields, and
 * disables itself when Vault is absent.
 */
package syveVio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class SignBank extends JavaPlugin {
	
	Logger log = Logger.getLogger("Minecraft");
	FileConfiguration config;
	
	//YML stuff
	YMLSaveHelper yml = null;
	
	//LinkedHashMaps for getting info
	LinkedHashMap bankList = null;
	/**
	 * Both maps are filled from their file's root map in onEnable and stay null if loading throws.
	 */
	LinkedHashMap<String,Object> xpAccounts = null;
	LinkedHashMap<String,Object> moneyAccounts = null;
	
	
	//Vault stuff
	public static Permission perms = null;
	/**
	 * Static, so shared at class level; each stays null when no Vault provider is registered.
	 */
	public static Economy econ = null;
	
	//Getting the save folder
	File dataFolder;
	File saveFolder;


	//Running listener
	SignBankListener listener = null;
	
	public void onDisable() {
		log.info("[SignBank] Disabled.");
		
	}

	public void onEnable() {
		
		// dataFolder must exist before saveFolder because saveFolder lies inside it and mkdir does
		// not create parent folders.
		dataFolder = this.getDataFolder();
		saveFolder = new File(dataFolder, "Accounts");
		
		
		//Making folder if it is not there
		if(!dataFolder.exists()){
			dataFolder.mkdir();
		}
		
		if (!saveFolder.exists()){
			saveFolder.mkdir();
		}
		
		
		// Runs after the folders exist and before loading, so each helper finds a file to read.
		this.checkFiles();   //making sure the files exist
		
		//This is for loading all values in
		try {
			
			// The single helper field is replaced for each file, so afterwards it points at
			// XpAccounts.yml.
			yml = new YMLSaveHelper(new File(dataFolder,"Banks.yml"));
			yml.load();
			bankList = (LinkedHashMap<String,Object>) yml.getRoot();

			yml = new YMLSaveHelper(new File(saveFolder,"MoneyAccounts.yml"));
			yml.load();
			moneyAccounts = (LinkedHashMap<String,Object>) yml.getRoot();
			
			yml = new YMLSaveHelper(new File(saveFolder,"XpAccounts.yml"));
			yml.load();
			xpAccounts = (LinkedHashMap<String,Object>) yml.getRoot();
		} catch (Exception e) {
			// Any failure while loading disables the plugin and returns before the listener and
			// Vault are set up.
			log.info("Exception Thrown");
			this.setEnabled(false);
			return;
		}

		
		
		//this is for all listeners
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new SignBankListener(this), this);
		
		//this loads the config file
		config = this.getConfig();
		
		//looks for vault
		Plugin p = pm.getPlugin("Vault");
		
		// Only Vault's presence is checked here; the boolean results of both setup calls are
		// ignored.
		if (p != null){
			this.setupEconomy();
			this.setupPermissions();
			
		} else {
			log.info("[SignBank] Vault is required for SignBank, Install Vault.");
			log.info("[SignBank] Disabling SignBank");
			this.setEnabled(false);
		}
		log.info("[SignBank] Successfully Enabled.");
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String args[]){
		// Senders that are not players, and any other command, fall through to return false.
		if (cmd.getName().equalsIgnoreCase("sb") && sender instanceof Player){
			// The length check keeps args[0] from being read when no argument was given.
			if(args.length > 0 && args[0].equalsIgnoreCase("config")){
				sender.sendMessage(ChatColor.GOLD + "SignBank:" + ChatColor.DARK_GREEN + " Version 1.0");
				sender.sendMessage(ChatColor.GOLD + "SignBank:" + ChatColor.DARK_GREEN + " Created By: ExampleAuthor");
				return true;
			} 
		}
		
		return false;
	}
	
	
	
	/**
	 * Returns true once a registered provider yields a non-null Permission; perms keeps its
	 * earlier value if no registration is found.
	 */
	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
		if (permissionProvider != null) {
			perms = permissionProvider.getProvider();
		}
		if (perms != null) {
			return true;
		} else {
			return false;
		}
	}

	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			econ = economyProvider.getProvider();
		}
		if (econ != null) {
			return true;
		} else {
			return false;
		}
	}

	
	
	
	//creates the default files if they are missing
	private void checkFiles() {
		// Each missing file is created and given a single starter line; an IOException is only
		// logged, so loading can still fail later.
		File f = new File(dataFolder,"Banks.yml");
		if (!f.exists()){
			try {
				
				
				f.createNewFile();
				FileOutputStream fout = new FileOutputStream(f);
				OutputStreamWriter osw = new OutputStreamWriter(fout);
				osw.write("0;0;0: default (DO NOT DELETE!)");
				osw.close();
			}  catch (IOException e) {
				log.info("Exception Thrown");
			}
		
		}
		f = new File(saveFolder,"MoneyAccounts.yml");
		if (!f.exists()){
			try {
				f.createNewFile();
				FileOutputStream fout = new FileOutputStream(f);
				OutputStreamWriter osw = new OutputStreamWriter(fout);
				osw.write("default: 0.0 (DO NOT DELETE!)");
				osw.close();
			} catch (IOException e) {
				log.info("Exception Thrown");
			}
		
		}
		
		f = new File(saveFolder,"XpAccounts.yml");
		if (!f.exists()){
			try {
				f.createNewFile();
				FileOutputStream fout = new FileOutputStream(f);
				OutputStreamWriter osw = new OutputStreamWriter(fout);
				osw.write("default: 0 (DO NOT DELETE!)");
				osw.close();
			} catch (IOException e) {
				log.info("Exception Thrown");
			}
			
		}
		
		
		
		
	}


	//Placeholder for saving to YML
	protected void saveYML(){
		
	}

}
