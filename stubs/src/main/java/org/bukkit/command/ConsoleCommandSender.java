/* Stand-in for the Bukkit API (no registry serves Bukkit): only the members this project calls. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
