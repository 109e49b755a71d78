/* Small working replacement for the outside core that PermissionMap imports (not served by any
 * registry): it answers from the players that the server stand-in knows, calling back on the calling thread. */
package net.mineland.core.bukkit.modules.user;

public class PlayerData {

    private final int id;

    public PlayerData(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
