/* Small working replacement for the outside core that PermissionMap imports (not served by any
 * registry): it answers from the players that the server stand-in knows, calling back on the calling thread. */
package net.mineland.core.bukkit.modules.permission;

import ua.braretia.stubs.server.StandInPlayer;

public class PermissionUser {

    private final StandInPlayer player;

    public PermissionUser(StandInPlayer player) {
        this.player = player;
    }

    public boolean has(String permission) {
        return player.hasPermission(permission);
    }
}
