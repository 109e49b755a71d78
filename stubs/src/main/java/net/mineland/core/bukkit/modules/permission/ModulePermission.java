/* Small working replacement for the outside core that PermissionMap imports (not served by any
 * registry): it answers from the players that the server stand-in knows, calling back on the calling thread. */
package net.mineland.core.bukkit.modules.permission;

import java.util.function.Consumer;

import net.mineland.core.bukkit.module.Module;

import ua.braretia.stubs.server.StandInPlayer;
import ua.braretia.stubs.server.StandInServer;

public class ModulePermission extends Module {

    /** The permissions of the player with this id, or null when no known player has it. */
    public void getPermissionUser(int id, Consumer<PermissionUser> callback) {
        StandInPlayer player = StandInServer.getInstance().getKnownPlayer(id);
        callback.accept(player == null ? null : new PermissionUser(player));
    }
}
