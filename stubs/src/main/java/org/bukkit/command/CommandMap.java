/* Stand-in for the Bukkit API (no registry serves Bukkit): only the members this project calls. */
package org.bukkit.command;

import java.util.Map;

public interface CommandMap {

    /** The live map of lower-case labels (names and aliases) to commands. */
    Map<String, Command> getKnownCommands();

    /** Runs a command line (without the leading '/'); false when no command has its label. */
    boolean dispatch(CommandSender sender, String commandLine);
}
