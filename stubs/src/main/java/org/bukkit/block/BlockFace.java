/* Stand-in for the Bukkit API (no registry serves Bukkit): only the members this project calls. */
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
