/* Stand-in for the Bukkit API (no registry serves Bukkit): only the members this project calls. */
package org.bukkit.inventory;

/**
 * Empty here: no type or amount, unlike Bukkit's ItemStack.
 */
public class ItemStack {
}
