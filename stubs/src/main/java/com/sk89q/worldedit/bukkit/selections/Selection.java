/* Stand-in for WorldEdit 6 (not served by any registry): only the members this project calls. */
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;

public interface Selection {

    Location getMinimumPoint();

    Location getMaximumPoint();
}
