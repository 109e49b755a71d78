/*
 * Gives each player a User when they log in, kept as Bukkit metadata under the key
 * "user-klimenko", and reads it back on request. onEnable registers the login listener and
 * installs this instance as the lookup behind User's static methods, which cannot resolve users
 * until that has run.
 */
package ua.braretia.klimenko.modules.user;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.springframework.stereotype.Component;

import ua.braretia.klimenko.KlimenkoPlugin;
import ua.braretia.klimenko.Module;

@Component
public class ModuleUser extends Module {

    public ModuleUser(KlimenkoPlugin plugin) {
        super(plugin, false);
    }

    @Override
    public void onEnable() {
        registerListenerThis();
        User.setModuleUser(this);
    }

    /**
     * Lowest priority makes this handler run before other handlers of the login event, so they can
     * already find the User.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLoginEvent(PlayerLoginEvent event) {
        // A fresh User replaces any earlier one on each login, so a relog yields a different
        // instance.
        User user = new User(event.getPlayer());
        setUser(event.getPlayer(), user);
    }

    private void setUser(Player player, User user) {
        player.setMetadata("user-klimenko", new FixedMetadataValue(getPlugin(), user));
    }

    public User getUser(Player player) {
        List<MetadataValue> metadata = player.getMetadata("user-klimenko");
        // Players whose login this listener never saw have no metadata and get null.
        if (metadata.isEmpty()) {
            return null;
        }
        // Only the first metadata value under the key is read.
        return (User) metadata.get(0).value();
    }

}
