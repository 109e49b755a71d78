/* Stand-in for WorldEdit 6 (not served by any registry): only the members this project calls. */
package com.sk89q.worldedit.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.bukkit.selections.Selection;

public class WorldEditPlugin extends JavaPlugin {

    /**
     * Selections live only in this map, keyed by player name, and only select fills it.
     */
    private final Map<String, Selection> selections = new ConcurrentHashMap<>();

    /** The player's cuboid selection, or null when he has made none. */
    public Selection getSelection(Player player) {
        return selections.get(player.getName());
    }

    /** Selects the cuboid between two corners, as a player does with the wand. */
    public void select(Player player, Location first, Location second) {
        Location min = new Location(first.getWorld(), Math.min(first.getX(), second.getX()),
                Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()), 0, 0);
        Location max = new Location(first.getWorld(), Math.max(first.getX(), second.getX()),
                Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()), 0, 0);
        selections.put(player.getName(), new Selection() {
            @Override
            public Location getMinimumPoint() {
                return min.clone();
            }

            @Override
            public Location getMaximumPoint() {
                return max.clone();
            }
        });
    }
}
