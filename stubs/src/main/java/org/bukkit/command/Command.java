/* Stand-in for the Bukkit API (no registry serves Bukkit): only the members this project calls. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Command {

    private final String name;
    private List<String> aliases;
    private String permission;

    protected Command(String name) {
        this(name, "", "/" + name, new ArrayList<>());
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return Collections.emptyList();
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /** True when no permission is set or the target holds it; otherwise tells the target and gives false. */
    public boolean testPermission(CommandSender target) {
        // Unlike Bukkit, an empty permission is checked here rather than passed, and permissions
        // joined by ';' are not split.
        if (permission == null || target.hasPermission(permission)) {
            return true;
        }
        target.sendMessage("§cYou do not have permission to use this command.");
        return false;
    }
}
