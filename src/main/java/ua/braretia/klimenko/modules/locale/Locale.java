/*
 * Defines named chat messages, each a key with a default text, plus static helpers that look text
 * up, fill in placeholders and send or broadcast it. Every lookup goes through one shared static
 * ModuleLocale, so setModuleLocale must run before any get or send call. Instances let callers
 * send a message without repeating its key and fallback text.
 */
package ua.braretia.klimenko.modules.locale;

import java.util.Objects;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

import ua.braretia.klimenko.modules.user.User;

public class Locale {

    public static Locale имя_занято = new Locale("имя.занято", "&cИмя {name} занято.");
    public static Locale забрали_гм1 = new Locale("заблрали.гм1", "§cУ вас забрали режим Creative, т.к. у вас нет соответсвующих прав.");

    private static ModuleLocale moduleLocale;

    /**
     * Package-private setter for the shared lookup; until it is called the field is null, and
     * every get, getOrDef and send call throws NullPointerException.
     */
    static void setModuleLocale(ModuleLocale moduleLocale) {
        Locale.moduleLocale = moduleLocale;
    }

    /**
     * Logs the message to the server log, then sends it only to the given senders; null entries
     * are skipped, so callers may pass a player who is not online.
     */
    public static void broadcast(String message, CommandSender... senders) {
        Bukkit.getLogger().info(message);
        Stream.of(senders).filter(Objects::nonNull).forEach(commandSender -> commandSender.sendMessage(message));
    }

    /**
     * Sends to each player returned by User.getPlayers; the console sees the text only through the
     * logger line.
     */
    public static void broadcast(String message) {
        Bukkit.getLogger().info(message);
        User.getPlayers().forEach(commandSender -> commandSender.sendMessage(message));
    }

    public static void broadcastOrDef(String key, String def, String... replaced) {
        broadcast(getOrDef(key, def, replaced));
    }

    public static String get(String key) {
        return moduleLocale.get(key);
    }

    public static String get(String key, String... replaced) {
        return moduleLocale.get(key, replaced);
    }

    public static String getOrDef(String key, String def) {
        return moduleLocale.getOrDef(key, def);
    }

    /**
     * Callers in this code pass replaced as alternating placeholder and value, for example
     * "{limit}", "5".
     */
    public static String getOrDef(String key, String def, String... replaced) {
        return moduleLocale.getOrDef(key, def, replaced);
    }

    public static void sendOrDef(CommandSender player, String key, String def, String... replaced) {
        player.sendMessage(getOrDef(key, def, replaced));
    }

    public static void sendOrDef(CommandSender player, String key, String def) {
        player.sendMessage(getOrDef(key, def));
    }

    public static void send(CommandSender player, Locale locale, String... replaced) {
        locale.send(player, replaced);
    }

    public static void send(CommandSender player, Locale locale) {
        locale.send(player);
    }

    private String key;
    private String def;

    /**
     * The key is looked up first, and def is the text used when the key has no entry.
     */
    public Locale(String key, String def) {
        this.key = key;
        this.def = def;
    }

    public String get() {
        return getOrDef(key, def);
    }

    public String get(String... replaced) {
        return getOrDef(key, def, replaced);
    }

    public void send(CommandSender player) {
        sendOrDef(player, key, def);
    }

    public void send(CommandSender player, String... replaced) {
        sendOrDef(player, key, def, replaced);
    }
}
