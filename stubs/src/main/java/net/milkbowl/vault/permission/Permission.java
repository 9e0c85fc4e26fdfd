// Stand-in for Vault's Permission (not the real plug-in): a type only, SignBank keeps but never calls it.
package net.milkbowl.vault.permission;

public class Permission {
}
