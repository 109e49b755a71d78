/* Small working replacement for the outside core that PermissionMap imports (not served by any
 * registry): it answers from the players that the server stand-in knows, calling back on the calling thread. */
package net.mineland.core.bukkit.modules.user;

import java.util.function.Consumer;

import net.mineland.core.bukkit.module.Module;

import ua.braretia.stubs.server.StandInPlayer;
import ua.braretia.stubs.server.StandInServer;

public class ModuleUser extends Module {

    /** The stored data of a player who has ever joined, or null for an unknown name. */
    public void getPlayerData(String name, Consumer<PlayerData> callback) {
        StandInPlayer player = StandInServer.getInstance().getKnownPlayer(name);
        callback.accept(player == null ? null : new PlayerData(player.getId()));
    }
}
