package syveVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignBankTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// starts the stand-in server in the test's folder with SignBank loaded by its plugin.yml, types the lines on
	// its console and gives back all that it printed
	String run(boolean vault, String... lines) throws Exception {
		// Saved so the finally block puts the real stdout back even when the server throws;
		// otherwise later tests would print into this buffer.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Server server = new Server(folder.getRoot());
			if (vault) {
				server.addVault();
			}
			// Needs a prior build, because the plug-in's classes and plugin.yml are read from
			// target/classes.
			server.getPluginManager().loadPlugin(new File("target/classes"));
			// Ends by disabling every plug-in, which is where the Disabled. log line comes from.
			server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		} finally {
			System.setOut(console);
		}
		return printed.toString();
	}

	String file(String name) throws Exception {
		return Files.readString(new File(folder.getRoot(), "plugins/SignBank/" + name).toPath());
	}

	@Test
	public void enableMakesTheDefaultFilesAndDisableLogs() throws Exception {
		assertEquals("INFO: [SignBank] Successfully Enabled.\nINFO: [SignBank] Disabled.\n", run(true));
		assertEquals("0;0;0: default (DO NOT DELETE!)", file("Banks.yml"));
		assertEquals("default: 0.0 (DO NOT DELETE!)", file("Accounts/MoneyAccounts.yml"));
		assertEquals("default: 0 (DO NOT DELETE!)", file("Accounts/XpAccounts.yml"));
	}

	@Test
	public void withoutVaultOrWithABrokenFileItDisablesItself() throws Exception {
		String out = run(false, "Steve sign 1 64 1 Money Bank");
		assertTrue(out.contains("INFO: [SignBank] Vault is required for SignBank, Install Vault.\n"));
		assertTrue(out.contains("INFO: [SignBank] Disabled.\n"));
		assertFalse(out.contains("Created."));
		// An unclosed flow sequence makes Banks.yml unreadable; the write needs the
		// plugins/SignBank folder the first run left.
		Files.writeString(new File(folder.getRoot(), "plugins/SignBank/Banks.yml").toPath(), "0;0;0: [");
		out = run(true, "Steve sign 1 64 1 Money Bank");
		assertTrue(out.startsWith("INFO: Exception Thrown\nINFO: [SignBank] Disabled.\n"));
		assertFalse(out.contains("Created."));
	}

	@Test
	public void aSignBecomesABankOnce() throws Exception {
		// The third action reuses block 1;64;1, already a Money Bank, so it is refused.
		String out = run(true, "Steve sign 1 64 1 Money Bank", "Steve sign 2 64 2 XP Bank", "Steve sign 1 64 1 XP Bank");
		assertTrue(out.contains("[Steve] SignBanks: Money Bank Created.\n[sign 1;64;1] Money Bank | ~~~~~~~~~~~ |  | \n"));
		assertTrue(out.contains("[Steve] SignBanks: XP Bank Created.\n"));
		assertTrue(out.contains("[Steve] SignBanks: Already a Bank.\n"));
		// Banks stay in creation order under their x;y;z keys, with the default first.
		assertEquals("0;0;0: default (DO NOT DELETE!)\n1;64;1: Money Bank\n2;64;2: XP Bank\n", file("Banks.yml"));
	}

	@Test
	public void clicksOpenTheBankAndSwitchItsModeForOnePlayer() throws Exception {
		// Alex's first click finds bank 1 in use; his welcome comes only from the last click,
		// after Steve has opened bank 2.
		String out = run(true, "Steve sign 1 64 1 XP Bank", "Steve click 1 64 1", "Alex click 1 64 1", "Steve click 1 64 1", "Steve click 1 64 1",
				"Steve sign 2 64 2 XP Bank", "Steve click 2 64 2", "Alex click 1 64 1");
		assertTrue(out.contains("[Steve] SignBanks: Welcome to the Bank!"));
		assertTrue(out.contains("[Steve] SignBanks: You can withdraw up to 0 levels at your current level.\n"));
		assertTrue(out.contains("[Alex] SignBanks: Welcome to the Bank!"));
		assertTrue(out.contains("[Alex] SignBanks: This Bank is in Use.\n[sign 1;64;1] XP Bank | ~~~~~~~~~~~ | Deposit | 0\n"
				+ "[sign 1;64;1] XP Bank | ~~~~~~~~~~~ | Withdrawal | 0\n"));
		// The leading newline makes Steve match a whole key line; opening a bank left him at 0 in
		// both account files.
		assertTrue(file("Accounts/MoneyAccounts.yml").contains("\nSteve: 0\n"));
		assertTrue(file("Accounts/XpAccounts.yml").contains("\nSteve: 0\n"));
	}

	@Test
	public void moneyMovesBetweenTheEconomyAndTheAccount() throws Exception {
		// Trace: eco sets 100; the first click opens in Withdrawal and the second switches to
		// Deposit; 40 in leaves 60 and 40, then 15 out gives 75 and 25.
		String out = run(true, "eco Steve 100", "Steve sign 1 64 1 Money Bank", "Steve click 1 64 1", "Steve click 1 64 1", "Steve chat 40",
				"Steve click 1 64 1", "Steve chat 15");
		assertTrue(out.contains("[Steve] SignBanks: You now have 60.0 Dollars.\n[sign 1;64;1] Money Bank | ~~~~~~~~~~~ | Deposit | 40.0\n"));
		assertTrue(out.contains("[Steve] SignBanks: You now have 75.0 Dollars.\n[sign 1;64;1] Money Bank | ~~~~~~~~~~~ | Withdrawal | 25.0\n"));
		assertFalse(out.contains("<Steve>"));
		assertTrue(file("Accounts/MoneyAccounts.yml").contains("\nSteve: 25.0\n"));
		// A fresh server with an empty economy still shows 25.0, read back from MoneyAccounts.yml.
		assertTrue(run(true, "Steve sign 2 64 2 Money Bank", "Steve click 2 64 2").contains("| Withdrawal | 25.0\n"));
		out = run(true, "eco Alex 10000000", "Alex sign 3 64 3 Money Bank", "Alex click 3 64 3", "Alex click 3 64 3", "Alex chat 10000000");
		// Java prints 10000000.0 as 1.0E7, and the whole balance goes in, leaving 0.0.
		assertTrue(out.contains("[Alex] SignBanks: You now have 0.0 Dollars.\n[sign 3;64;3] Money Bank | ~~~~~~~~~~~ | Deposit | 1.0E7\n"));
	}

	@Test
	public void moneyOverTheBalanceOrNotANumberMovesNothing() throws Exception {
		// With 10 in the economy and 0 saved, withdrawing 5 and depositing 11 both fail, and ten
		// is not parsed.
		String out = run(true, "eco Steve 10", "Steve sign 1 64 1 Money Bank", "Steve click 1 64 1", "Steve chat 5", "Steve click 1 64 1",
				"Steve chat 11", "Steve chat ten");
		assertTrue(out.contains("[Steve] SignBanks: You cannot withdraw that amount.\n"));
		assertTrue(out.contains("[Steve] SignBanks: You cannot deposit that amount.\n"));
		assertTrue(out.contains("[Steve] SignBanks: ten is not a Number!\n"));
		assertFalse(out.contains("You now have"));
		assertTrue(file("Accounts/MoneyAccounts.yml").contains("\nSteve: 0\n"));
	}

	@Test
	public void levelsDepositedThenWithdrawnComeBack() throws Exception {
		// Level 5 deposited and then 5 withdrawn leaves the player at level 5 and the saved
		// account at 0.
		String out = run(true, "xp Steve 5", "Steve sign 1 64 1 XP Bank", "Steve click 1 64 1", "Steve click 1 64 1", "Steve chat 5",
				"Steve click 1 64 1", "Steve chat 5");
		assertTrue(out.contains("[Steve] SignBanks: You deposited 5 Levels.\n[sign 1;64;1] XP Bank | ~~~~~~~~~~~ | Deposit | 69\n"));
		assertTrue(out.contains("Your level has been set to 5.\n[sign 1;64;1] XP Bank | ~~~~~~~~~~~ | Withdrawal | 0\n"));
		assertTrue(file("Accounts/XpAccounts.yml").contains("\nSteve: 0\n"));
	}

	@Test
	public void tooManyLevelsMoveNothing() throws Exception {
		// At level 2 with 0 saved, withdrawing 1 fails for the account and depositing 3 fails for
		// the player.
		String out = run(true, "xp Steve 2", "Steve sign 1 64 1 XP Bank", "Steve click 1 64 1", "Steve chat 1", "Steve click 1 64 1", "Steve chat 3");
		assertTrue(out.contains("[Steve] SignBanks: You can't withdraw that many levels at your current level.\n"));
		assertTrue(out.contains("[Steve] SignBanks: You don't have that many levels.\n"));
		assertTrue(file("Accounts/XpAccounts.yml").contains("\nSteve: 0\n"));
	}

	@Test
	public void walkingTwoBlocksAwayClosesTheBank() throws Exception {
		// A move to 1,64,0 keeps Steve's bank open against Alex; the move to 3,64,1, two blocks
		// along x, closes it.
		String out = run(true, "Steve sign 1 64 1 Money Bank", "Steve click 1 64 1", "Steve move 1 64 0", "Alex click 1 64 1",
				"Steve move 3 64 1", "Alex click 1 64 1");
		assertTrue(out.contains("[Alex] SignBanks: This Bank is in Use.\n[sign 1;64;1] Money Bank | ~~~~~~~~~~~ |  | \n"
				+ "[Steve] SignBanks: Money Bank Closed.\n"));
		assertTrue(out.contains("[Alex] SignBanks: Welcome to the Bank!"));
	}

	@Test
	public void quittingFreesTheBank() throws Exception {
		String out = run(true, "Steve sign 1 64 1 Money Bank", "Steve click 1 64 1", "Steve quit", "Alex click 1 64 1");
		assertTrue(out.contains("| Withdrawal | 0\n[sign 1;64;1] Money Bank | ~~~~~~~~~~~ |  | \n"));
		assertTrue(out.contains("[Alex] SignBanks: Welcome to the Bank!"));
	}

	@Test
	public void breakingABankRemovesIt() throws Exception {
		String out = run(true, "Steve sign 1 64 1 Money Bank", "Steve click 1 64 1", "Steve break 1 64 1", "Steve chat 5");
		// Once the bank is gone, Steve's 5 is printed as ordinary chat again.
		assertTrue(out.contains("[Steve] SignBanks: Bank Destroyed.\n<Steve> 5\n"));
		assertEquals("0;0;0: default (DO NOT DELETE!)\n", file("Banks.yml"));
	}

	@Test
	public void sbConfigShowsTheVersionElseTheUsage() throws Exception {
		// /sb with no arguments gets the plugin.yml usage with <command> replaced, which reads /sb
		// config.
		String out = run(true, "Steve /sb config", "Steve /sb");
		assertTrue(out.contains("[Steve] SignBank: Version 1.0\n[Steve] SignBank: Created By: ExampleAuthor\n[Steve] /sb config\n"));
	}
}
