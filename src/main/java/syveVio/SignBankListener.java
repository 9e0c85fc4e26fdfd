package syveVio;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class SignBankListener implements Listener {
	/**
	 * Shared by every listener instance; each constructor call replaces it.
	 */
	public static SignBank plugin;

	/**
	 * Player name to the "x;y;z" block key of the bank sign that player has open; it mirrors
	 * playerUsing, so both must be changed together.
	 */
	LinkedHashMap<String, String> inUse = new LinkedHashMap<String, String>();
	/**
	 * Block key to the name of the player holding that sign, used to turn away a second user and
	 * to clear a session when the sign is broken.
	 */
	LinkedHashMap<String, String> playerUsing = new LinkedHashMap<String, String>();
	String xpBank = "XP Bank";
	String moneyBank = "Money Bank";

	public SignBankListener(SignBank p) {
		plugin = p;
	}

	@EventHandler
	public void onEnterAmount(PlayerChatEvent e) throws IOException {
		Sign s = null;
		String type;
		String action;

		Player p = e.getPlayer();
		String name = p.getName();
		String str = e.getMessage();

		double amount = 0;

		if (inUse.containsKey(name)) {
			String loc = inUse.get(name);

			s = getSignByLocation(loc, p);

			if (s.getLine(0).equalsIgnoreCase(ChatColor.GREEN + moneyBank)) {
				type = moneyBank;
			} else {
				type = xpBank;
			}

			if (s.getLine(2).equalsIgnoreCase(ChatColor.AQUA + "Withdrawal")) {
				action = "Withdrawal";
			} else {
				action = "Deposit";
			}

			try {
				if (type.equals(moneyBank)) {
					amount = Double.parseDouble(str);
				} else {
					// XP amounts must be whole levels, so "2.5" fails here and is reported as not
					// a number.
					amount = Integer.parseInt(str);
				}
			} catch (NumberFormatException ex) {
				p.sendMessage(ChatColor.GOLD + "SignBanks: " + ChatColor.WHITE + str + ChatColor.DARK_GREEN + " is not a Number!");
				return;
			}

			if (amount > 0) {
				makeTransaction(p, type, action, amount, s);
				e.setCancelled(true);
			}
		}
	}

	private void makeTransaction(Player p, String type, String action, double amount, Sign s) throws IOException {
		double moneyAmount = 0;
		String name = p.getName();
		double xpAmount = 0;

		// Truncates to cents first, so 3.999 is handled as 3.99 in every later check.
		amount = roundDouble(amount);

		if (type.equals(moneyBank) && action.equals("Withdrawal")) {
			// The stored balance is read through its string form, so an Integer entry and a Double
			// entry both parse.
			if (amount <= Double.parseDouble(plugin.moneyAccounts.get(name) + "")	&& amount > 0) {

				// Computed from the in-memory map before the file is reloaded below; the reloaded
				// map then receives this value.
				moneyAmount = Double.parseDouble(plugin.moneyAccounts.get(name) + "");
				moneyAmount -= amount;
				plugin.econ.depositPlayer(name, amount);

				YMLSaveHelper yml = new YMLSaveHelper(new File(plugin.saveFolder, "MoneyAccounts.yml"));
				yml.load();
				plugin.moneyAccounts = (LinkedHashMap) yml
						.getRoot();

				plugin.moneyAccounts.remove(name);
				plugin.moneyAccounts.put(name, roundDouble(moneyAmount));
				yml.save();

				p
						.sendMessage(ChatColor.GOLD
								+ "SignBanks: "
								+ ChatColor.DARK_GREEN
								+ "You now have "
								+ ChatColor.WHITE
								+ roundDouble(plugin.econ.getBalance(name))
								+ ChatColor.DARK_GREEN + " Dollars.");

				updateSign(s, s.getLine(0), s.getLine(1), s.getLine(2),	"" + ChatColor.YELLOW + roundDouble(moneyAmount));
			} else {
				p.sendMessage(ChatColor.GOLD + "SignBanks: " + ChatColor.DARK_GREEN	+ "You cannot withdraw that amount.");
			}
		} else if (type.equals(moneyBank) && action.equals("Deposit")) {
			if (amount <= plugin.econ.getBalance(name) && amount > 0) {

				moneyAmount = Double.parseDouble(plugin.moneyAccounts.get(name) + "");
				moneyAmount += amount;
				plugin.econ.withdrawPlayer(name, amount);

				YMLSaveHelper yml = new YMLSaveHelper(new File(plugin.saveFolder, "MoneyAccounts.yml"));
				yml.load();
				plugin.moneyAccounts = (LinkedHashMap) yml
						.getRoot();

				plugin.moneyAccounts.remove(name);
				plugin.moneyAccounts.put(name, roundDouble(moneyAmount));
				yml.save();

				p
						.sendMessage(ChatColor.GOLD
								+ "SignBanks: "
								+ ChatColor.DARK_GREEN
								+ "You now have "
								+ ChatColor.WHITE
								+ roundDouble(plugin.econ.getBalance(name))
								+ ChatColor.DARK_GREEN + " Dollars.");

				updateSign(s, s.getLine(0), s.getLine(1), s.getLine(2),
						"" + ChatColor.YELLOW + roundDouble(moneyAmount));
			} else {
				p.sendMessage(ChatColor.GOLD + "SignBanks: "
						+ ChatColor.DARK_GREEN + "You cannot deposit that amount.");
			}
		} else if (type.equals(xpBank) && action.equals("Withdrawal")) {
			// Partial progress is kept as points: p.getExp() is the fraction of the current
			// level's cost, so 0.5 at level 4 (round(3.5*4+6.7) = 21) gives 10.5 points, which are
			// later rescaled against the new level's cost.
			amount = (int) amount;
			int maxWithdraw = getMaxLevel(p);

			if (amount <= maxWithdraw) {
				double startingRemainder = p.getExp();
				double expToAdd = startingRemainder * calculateTotalExp(p.getLevel(), 0, (p.getLevel() - 1));
				p.setExp(0f);

				xpAmount = ((Integer) plugin.xpAccounts.get(p.getName())).intValue();
				// Charges the costs of levels L through L+amount-1. From level 2, withdrawing 2
				// levels costs cost(3)+cost(2) = 17+14 = 31 points.
				xpAmount -= calculateTotalExp((p.getLevel() + (int) amount)	- 1, 0, (p.getLevel() - 1));

				YMLSaveHelper yml = new YMLSaveHelper(new File(plugin.saveFolder, "XpAccounts.yml"));
				yml.load();
				plugin.xpAccounts = (LinkedHashMap) yml
						.getRoot();

				plugin.xpAccounts.remove(name);
				plugin.xpAccounts.put(name, (int) xpAmount);
				yml.save();

				p.setLevel(p.getLevel() + (int) amount);
				// expToAdd is divided by the cost of the new level, so the same points count as a
				// smaller fraction at a higher level.
				p.setExp((float) (expToAdd / calculateTotalExp(p.getLevel(), 0, (p.getLevel() - 1))));

				p.sendMessage(ChatColor.GOLD + "SignBanks: " + ChatColor.DARK_GREEN + "Successful Withdrawal, Your level has been set to "	+ ChatColor.WHITE + p.getLevel() + ChatColor.DARK_GREEN + ".");
				updateSign(s, s.getLine(0), s.getLine(1), s.getLine(2),	"" + ChatColor.YELLOW + (int) xpAmount);
			} else {
				p.sendMessage(ChatColor.GOLD + "SignBanks: " + ChatColor.DARK_GREEN	+ "You can't withdraw that many levels at your current level.");
			}
		} else if (type.equals(xpBank) && action.equals("Deposit")) {
			amount = (int) amount;
			// The amount may not exceed the current level, so the level never drops below zero.
			if (amount <= p.getLevel()) {
				double startingRemainder = p.getExp();
				int currentLevel = p.getLevel();
				int startingLevel = p.getLevel();

				// Depositing n levels credits the costs of levels L-n through L-1, the reverse of
				// withdrawing n from L-n. From level 5, depositing 2 credits cost(4)+cost(3) =
				// 21+17 = 38.
				xpAmount = calculateTotalExp(p.getLevel() - 1, 0,
						(p.getLevel() - (int) amount) - 1);

				xpAmount = (int) xpAmount
						+ (int) Double.parseDouble(plugin.xpAccounts.get(name)
								+ "");

				YMLSaveHelper yml = new YMLSaveHelper(new File(plugin.saveFolder, "XpAccounts.yml"));
				yml.load();
				plugin.xpAccounts = (LinkedHashMap) yml
						.getRoot();

				plugin.xpAccounts.remove(name);
				plugin.xpAccounts.put(name, (int) xpAmount);
				yml.save();

				p.sendMessage(ChatColor.GOLD + "SignBanks: "
						+ ChatColor.DARK_GREEN + "You deposited "
						+ ChatColor.WHITE + (int) amount + ChatColor.DARK_GREEN
						+ " Levels.");

				p.setLevel(currentLevel - (int) amount);
				p.setExp(0f);
				currentLevel = p.getLevel();

				// Old partial progress is turned back into whole points against the old level's
				// cost, with halves rounded up, and replayed from the lowered level, which may
				// lift it one or more levels. At level 5 with 0.5 progress this gives 0.5*24 = 12
				// points; after dropping to level 3 (cost 17) the bar is left at 12/17.
				double expRemaining = (startingRemainder * calculateTotalExp(startingLevel, 0, (startingLevel - 1)));
				double remainder = expRemaining - (int) expRemaining;
				if (remainder >= 0.5) {
					expRemaining = ((int) expRemaining) + 1;
				} else {
					expRemaining = (int) expRemaining;
				}

				boolean notEnough = false;
				// Each pass spends the cost of the current level. The loop ends when the rest is
				// under the next cost, and that rest becomes the bar fraction.
				while (notEnough == false) {
					double expNeeded = calculateTotalExp(currentLevel, 0, (currentLevel - 1));
					if (expRemaining >= expNeeded) {
						expRemaining -= expNeeded;
						p.setLevel(p.getLevel() + 1);
						currentLevel += 1;
					} else {
						remainder = expRemaining / expNeeded;
						p.setExp((float) remainder);

						notEnough = true;
					}
				}
				updateSign(s, s.getLine(0), s.getLine(1), s.getLine(2),	"" + ChatColor.YELLOW + (int) xpAmount);
			} else {
				p.sendMessage(ChatColor.GOLD + "SignBanks: "
						+ ChatColor.DARK_GREEN + "You don't have that many levels.");
			}
		}
	}

	@EventHandler
	public void closeBank(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		String name = p.getName();

		if (inUse.containsKey(name)) {
			String loc = inUse.get(name);
			String str = loc;
			double x1 = Double.parseDouble(loc.substring(0, loc.indexOf(";")));
			loc = loc.substring(loc.indexOf(";") + 1, loc.length());
			int y = Integer.parseInt(loc.substring(0, loc.indexOf(";")));
			double z1 = Double.parseDouble(loc.substring(loc.indexOf(";") + 1,
					loc.length()));

			// Casting back to int rebuilds the same key that playerUsing holds, since keys are
			// built from block integers.
			int x = (int) x1;
			int z = (int) z1;

			double x2 = p.getLocation().getX();
			double z2 = p.getLocation().getZ();

			x2 -= x1;
			x2 *= x2;
			z2 -= z1;
			z2 *= z2;
			x2 += z2;
			double d = Math.sqrt(x2);

			if (d >= 2) {
				// Relies on the block still being a sign in the player's current world.
				Sign s = getSignByLocation(str, p);

				if (s.getLine(0).equalsIgnoreCase(ChatColor.GREEN + moneyBank)) {
					updateSign(s, ChatColor.GREEN + moneyBank, ChatColor.GREEN
							+ "~~~~~~~~~~~", "", "");
					p.sendMessage(ChatColor.GOLD + "SignBanks: "
							+ ChatColor.DARK_GREEN + moneyBank + " Closed.");
				} else {
					updateSign(s, ChatColor.GREEN + xpBank, ChatColor.GREEN
							+ "~~~~~~~~~~~", "", "");
					p.sendMessage(ChatColor.GOLD + "SignBanks: "
							+ ChatColor.DARK_GREEN + xpBank + " Closed.");
				}

				inUse.remove(name);
				playerUsing.remove(x + ";" + y + ";" + z);
			}
		}
	}

	/**
	 * A sign becomes a bank when its typed first line equals a bank title, ignoring case, and its
	 * block key is not yet in bankList. The key is saved to Banks.yml with its type. The event's
	 * lines are then rewritten to the green title and divider, so the placed sign shows the idle
	 * look.
	 */
	@EventHandler
	public void onSignChange(SignChangeEvent e) throws IOException {
		Player p = e.getPlayer();
		Block b = e.getBlock();

		if (isABank(b)) {
			p.sendMessage(ChatColor.GOLD + "SignBanks:" + ChatColor.DARK_GREEN
					+ " Already a Bank.");
		} else if (e.getLine(0).equalsIgnoreCase(moneyBank)) {
			String loc = b.getX() + ";" + b.getY() + ";" + b.getZ();
			plugin.bankList.put(loc, moneyBank);

			YMLSaveHelper yml = new YMLSaveHelper(new File(plugin.dataFolder, "Banks.yml"));
			yml.load();
			plugin.bankList = (LinkedHashMap<String, String>) yml.getRoot();
			plugin.bankList.put(loc, moneyBank);
			yml.save();

			updateSign(e, ChatColor.GREEN + moneyBank, ChatColor.GREEN
					+ "~~~~~~~~~~~", "", "");
			p.sendMessage(ChatColor.GOLD + "SignBanks: " + ChatColor.DARK_GREEN
					+ moneyBank + " Created.");
		} else if (e.getLine(0).equalsIgnoreCase(xpBank)) {
			String loc = b.getX() + ";" + b.getY() + ";" + b.getZ();

			YMLSaveHelper yml = new YMLSaveHelper(new File(plugin.dataFolder, "Banks.yml"));
			yml.load();
			plugin.bankList = (LinkedHashMap<String, String>) yml.getRoot();
			plugin.bankList.put(loc, xpBank);
			yml.save();

			updateSign(e, ChatColor.GREEN + xpBank, ChatColor.GREEN+ "~~~~~~~~~~~", "", "");
			p.sendMessage(ChatColor.GOLD + "SignBanks: " + ChatColor.DARK_GREEN + xpBank + " Created.");
		}
	}

	/**
	 * A bank is recognised here by its green title, not by bankList. Any session on the sign is
	 * dropped first; if no one holds it, playerUsing.get gives null and removing that key from
	 * inUse does nothing. The Banks.yml entry is removed only when the key is listed.
	 */
	@EventHandler
	public void onBankDestroy(BlockBreakEvent e) throws IOException {
		Block b = e.getBlock();
		Player p = e.getPlayer();

		if (b.getType() == Material.SIGN_POST
				|| b.getType() == Material.WALL_SIGN) {
			Sign sign = (Sign) b.getState();
			if (sign.getLine(0).equalsIgnoreCase(ChatColor.GREEN + moneyBank)
					|| sign.getLine(0).equalsIgnoreCase(ChatColor.GREEN + xpBank)) {
				String str = b.getX() + ";" + b.getY() + ";" + b.getZ();
				inUse.remove(playerUsing.get(str));
				playerUsing.remove(str);

				if (plugin.bankList.containsKey(str)) {
					YMLSaveHelper yml = new YMLSaveHelper(new File(plugin.dataFolder, "Banks.yml"));
					yml.load();
					plugin.bankList = (LinkedHashMap<String, String>) yml.getRoot();
					plugin.bankList.remove(str);
					yml.save();

					p.sendMessage(ChatColor.GOLD + "SignBanks:"	+ ChatColor.DARK_GREEN + " Bank Destroyed.");
				}
			}
		}
	}

	@EventHandler
	public void onplayerLogout(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		String name = p.getName();

		if (playerUsing.containsValue(name)) {
			Sign s = getSignByLocation(inUse.get(name), p);

			playerUsing.remove(inUse.get(name));
			inUse.remove(name);

			updateSign(s, s.getLine(0), s.getLine(1), "", "");
		}
	}

	/**
	 * Only a right click on a sign block with a green bank title does anything, and this includes
	 * signs missing from bankList. New players first get a zero entry in both account files, so
	 * later reads of their balances find a value.
	 */
	@EventHandler
	public void onSignPunch(PlayerInteractEvent e) throws IOException {
		Block b = e.getClickedBlock();
		Player p = e.getPlayer();
		Action a = e.getAction();

		if (a != Action.LEFT_CLICK_BLOCK && a != Action.RIGHT_CLICK_BLOCK)
			return;

		if (a == Action.RIGHT_CLICK_BLOCK
				&& (b.getType() == Material.SIGN_POST || b.getType() == Material.WALL_SIGN)) {
			Sign sign = (Sign) b.getState();

			String name = p.getName();
			String str = b.getX() + ";" + b.getY() + ";" + b.getZ();

			if (sign.getLine(0).equalsIgnoreCase(ChatColor.GREEN + moneyBank)
					|| sign.getLine(0).equalsIgnoreCase(ChatColor.GREEN + xpBank)) {

				if (!plugin.moneyAccounts.containsKey(name)) {
					p.sendMessage("doesn't contain player");
					YMLSaveHelper yml = new YMLSaveHelper(new File(plugin.saveFolder, "MoneyAccounts.yml"));
					yml.load();
					plugin.moneyAccounts = (LinkedHashMap) yml.getRoot();
					plugin.moneyAccounts.put(name, 0);
					yml.save();
				}

				if (!plugin.xpAccounts.containsKey(name)) {
					YMLSaveHelper yml = new YMLSaveHelper(new File(plugin.saveFolder, "XpAccounts.yml"));
					yml.load();
					plugin.xpAccounts = (LinkedHashMap) yml.getRoot();
					plugin.xpAccounts.put(name, 0);
					yml.save();
				}

				// The holder's right click toggles the mode; anyone else is turned away.
				if (playerUsing.containsKey(str)) {
					if (playerUsing.get(str).equalsIgnoreCase(name)) {
						cycleSign(sign, p);
					} else {
						p.sendMessage(ChatColor.GOLD + "SignBanks:"
								+ ChatColor.DARK_GREEN + " This Bank is in Use.");
					}
				} else {
					// A player keeps only one open bank. A previously opened sign is released and
					// blanked, and the put below overwrites that player's inUse entry.
					if (inUse.containsKey(name)) {
						Sign open = getSignByLocation(inUse.get(name), p);
						playerUsing.remove(inUse.get(name));
						updateSign(open, open.getLine(0), open.getLine(1), "", "");
					}
					inUse.put(name, str);
					playerUsing.put(str, name);

					cycleSign(sign, p);
				}
			}
		}
	}

	/**
	 * Keys hold only block coordinates, so signs in different worlds at the same x, y, z share one
	 * entry.
	 */
	public boolean isABank(Block b) {
		String str = b.getX() + ";" + b.getY() + ";" + b.getZ();
		if (plugin.bankList.containsKey(str)) {
			return true;
		}
		return false;
	}

	/**
	 * BigDecimal.valueOf goes through the decimal string of the double, and DOWN truncates toward
	 * zero: 12.349 gives 12.34 and -1.005 gives -1.0.
	 */
	public double roundDouble(double amount) {
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.DOWN).doubleValue();
	}

	/**
	 * Parses a "x;y;z" key of three integers and reads that block in the player's current world. A
	 * block that is no longer a sign makes the cast throw ClassCastException, and a non-integer
	 * part throws NumberFormatException.
	 */
	public Sign getSignByLocation(String str, Player p) {
		int x = Integer.parseInt(str.substring(0, str.indexOf(";")));
		str = str.substring(str.indexOf(";") + 1, str.length());
		int y = Integer.parseInt(str.substring(0, str.indexOf(";")));
		int z = Integer.parseInt(str.substring(str.indexOf(";") + 1, str
				.length()));

		Location l = new Location(p.getWorld(), x, y, z);

		Block b = l.getBlock();
		return (Sign) b.getState();
	}

	public void cycleSign(Sign s, Player p) {
		String name = p.getName();
		String two = s.getLine(2);

		if (two.equalsIgnoreCase("")) {
			p.sendMessage(ChatColor.GOLD + "SignBanks:"
					+ ChatColor.DARK_GREEN
					+ " Welcome to the Bank! To Withdrawal or "
					+ "Deposit, just enter the Amount into chat.");

			two = ChatColor.AQUA + "Withdrawal";

			if (s.getLine(0).equalsIgnoreCase(ChatColor.GREEN + xpBank)) {
				p.sendMessage(ChatColor.GOLD + "SignBanks: "
						+ ChatColor.DARK_GREEN + "You can withdraw up to "
						+ ChatColor.WHITE + getMaxLevel(p)
						+ ChatColor.DARK_GREEN + " levels at your current level.");
			}

			if (s.getLine(0).equalsIgnoreCase(ChatColor.GREEN + moneyBank)) {
				// Set before updateSign, so the s.getLine(3) argument below already returns the
				// balance.
				s.setLine(3, "" + ChatColor.YELLOW + plugin.moneyAccounts.get(name));
			} else {
				s.setLine(3, "" + ChatColor.YELLOW + plugin.xpAccounts.get(name));
			}
		} else if (two.equalsIgnoreCase(ChatColor.AQUA + "Withdrawal")) {
			two = ChatColor.AQUA + "Deposit";
		} else if (two.equalsIgnoreCase(ChatColor.AQUA + "Deposit")) {
			two = ChatColor.AQUA + "Withdrawal";
		}

		updateSign(s, s.getLine(0), s.getLine(1), two, s.getLine(3));
	}

	// Sums the rounded experience cost of each level from start down to, but not including, end.
	public int calculateTotalExp(int start, double total, int end) {
		double remainder = 0;

		// Recursion stops only when start reaches end, so start must be at least end;
		// calculateTotalExp(L, 0, L-1) is the single cost of level L.
		if (start == end)
			return 0;

		// The cost of one level is 3.5*start+6.7 rounded half up: level 1 gives 10.2, so 10, and
		// level 3 gives 17.2, so 17.
		total = ((3.5 * start) + 6.7);
		remainder = total - (int) total;

		if (remainder >= 0.5) {
			total = ((int) total) + 1;
		} else {
			total = (int) total;
		}

		return (int) (total + calculateTotalExp((start - 1), total, end));
	}

	/**
	 * Counts how many levels the stored points can buy, starting at the current level and paying
	 * each level's cost in turn. With 31 stored at level 2, it pays 14 for level 2 and 17 for
	 * level 3, leaving 0. That is short of the 21 for level 4, so the result is 2.
	 */
	public int getMaxLevel(Player p) {
		int expRemaining = Integer.parseInt(plugin.xpAccounts.get(p.getName()) + "");
		int currentLevel = p.getLevel();
		int levels = 0;

		boolean notEnough = false;
		while (notEnough == false) {
			int expNeeded = calculateTotalExp(currentLevel, 0,(currentLevel - 1));
			if (expRemaining >= expNeeded) {
				expRemaining -= expNeeded;
				currentLevel += 1;
				levels++;
			} else {
				notEnough = true;
			}
		}

		return levels;
	}

	/**
	 * Writes all four lines and calls update so the change reaches the placed block.
	 */
	public void updateSign(Sign s, String zero, String one, String two,	String three) {
		s.setLine(0, zero);
		s.setLine(1, one);
		s.setLine(2, two);
		s.setLine(3, three);

		s.update();
	}

	/**
	 * Only sets the event's lines, which become the sign's text when the event completes, so no
	 * update call is made.
	 */
	public void updateSign(SignChangeEvent s, String zero, String one,
			String two, String three) {
		s.setLine(0, zero);
		s.setLine(1, one);
		s.setLine(2, two);
		s.setLine(3, three);
	}
}
