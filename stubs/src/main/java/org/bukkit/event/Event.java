/* Stand-in for the Bukkit API (no registry serves Bukkit): only the members this project calls. */
package org.bukkit.event;

public abstract class Event {

    public abstract HandlerList getHandlers();
}
