/*
 * Wraps an online Player with message helpers and offers static lookups from a Player, a command
 * sender or a name to its User. The Player to User mapping goes through a ModuleUser set by
 * setModuleUser, which must happen before any lookup or the static calls fail. Name lookups scan
 * the users view and match names ignoring case.
 */
package ua.braretia.klimenko.modules.user;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ua.braretia.common.utils.ColorUtils;
import ua.braretia.common.utils.Metadata;
import ua.braretia.klimenko.modules.locale.Locale;

public class User extends Metadata {

    private static ModuleUser moduleUser;

    /**
     * Package-private, so only code in this package can install the lookup, and each call replaces
     * the previous one.
     */
    static void setModuleUser(ModuleUser moduleUser) {
        User.moduleUser = moduleUser;
    }

    // Live view mapping the online players to their users, without players that have no user
    private static Collection<User> users = Collections.unmodifiableCollection(Collections2.filter(Lists.transform(getPlayers(), User::getUser), Objects::nonNull));

    private Player player;

    public User(Player player) {
        this.player = player;
    }

    public static User getUser(Player player) {
        return moduleUser.getUser(player);
    }

    /**
     * Console and other non-player senders have no User and get null.
     */
    public static User getUser(CommandSender sender) {
        return sender instanceof Player ? getUser((Player) sender) : null;
    }

    public Player getPlayer() {
        return player;
    }

    public String getName() {
        return player.getName();
    }

    /**
     * Linear scan over online users; the first name equal ignoring case wins, and null means no
     * such player is online.
     */
    public static Player getPlayer(String name) {
        return getUsers().stream()
                .filter(it -> it.getPlayer().getName().equalsIgnoreCase(name))
                .map(User::getPlayer)
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns null when the name is not online, and also when the player has no User attached.
     */
    public static User getUser(String name) {
        Player player = getPlayer(name);
        return player == null ? null : getUser(player);
    }

    public static List<Player> getPlayers() {
        return (List<Player>) Bukkit.getOnlinePlayers();
    }

    public static Collection<User> getUsers() {
        return users;
    }

    public static List<String> getPlayersNames() {
        return getUsers().stream().map(user -> user.getPlayer().getName()).collect(Collectors.toList());
    }

    /**
     * Resolves by the current name, so the result is whichever User is attached to the online
     * player of that name right now.
     */
    public User getActiveUser() {
        return getUser(player.getName());
    }

    /**
     * Compared by identity: after a relog the player gets a new User, so an old instance reports
     * false, as it does while the player is offline.
     */
    public boolean isActive() {
        return this == getActiveUser();
    }

    public void sendMessage(String text) {
        player.sendMessage(ColorUtils.colored(text));
    }

    /**
     * The replaced strings are handed to ColorUtils.colored together with the text.
     */
    public void sendMessage(String text, String... replaced) {
        player.sendMessage(ColorUtils.colored(text, replaced));
    }

    public void sendOrDef(String key, String def, String... replaced) {
        Locale.sendOrDef(player, key, def, replaced);
    }

    public void sendOrDef(String key, String def) {
        Locale.sendOrDef(player, key, def);
    }

    public void send(Locale locale, String... replaced) {
        Locale.send(player, locale, replaced);
    }

    public void send(Locale locale) {
        Locale.send(player, locale);
    }

}
