/* Stand-in for the Bukkit API (no registry serves Bukkit): only the members this project calls. */
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {

    /** A copy of the entity's location. */
    Location getLocation();
}
