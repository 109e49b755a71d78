package ua.braretia.klimenko.modules.user;

import org.bukkit.entity.Player;

/**
 * Lets an object expose its User; getPlayer yields null when there is no user, and save does
 * nothing unless overridden.
 */
public interface GetterUser {

    User getUser();

    default Player getPlayer() {
        User user = getUser();
        return user == null ? null : user.getPlayer();
    }

    default void save() {}

}
