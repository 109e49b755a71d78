/*
 * Base class for this plugin's modules that ties commands, Bukkit listeners and ProtocolLib packet
 * listeners to a module by Java package rather than by holding references to them. The
 * registration helpers hand objects to the Bukkit plugin manager, ProtocolLib or CommandUtils. The
 * find methods later scan those global registries for classes whose package is the module's
 * package or one of its subpackages. disableAll, run from onDisable, unregisters whatever the
 * scans return, and info reports their counts. A module's listeners and commands must therefore
 * live under its own package, and a module placed in a subpackage of another module is caught by
 * that module's scans too.
 */
package ua.braretia.klimenko;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketListener;

import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.jetbrains.annotations.NotNull;

import ua.braretia.common.module.CommonModule;
import ua.braretia.common.utils.Try;
import ua.braretia.klimenko.utils.CommandUtils;
import ua.braretia.klimenko.utils.Config;

public abstract class Module extends CommonModule implements Listener {

	// пакет конкретного класса модуля
	private String currentPackage = getClass().getPackage().getName();
	
    public Module(KlimenkoPlugin plugin) {
        super(plugin);
    }

    public Module(KlimenkoPlugin plugin, boolean createConfig) {
        super(plugin, createConfig);
    }

    @Override
    protected void onDisable() {
        // Disabling relies only on package scanning, so anything this module registered from
        // classes in another package stays active.
        disableAll();
    }

    @Override
    public Config getConfig() {
        // Narrows the base config to this package's Config type; a config object of any other
        // class would throw ClassCastException here.
        return (Config) super.getConfig();
    }

    @Override
    public KlimenkoPlugin getPlugin() {
        return (KlimenkoPlugin) super.getPlugin();
    }

    public ProtocolManager getProtocolManager() {
        return ProtocolLibrary.getProtocolManager();
    }

    public PluginManager getPluginManager() {
        return Bukkit.getPluginManager();
    }

    /**
     * Зарегистрировать ивенты {@link Bukkit}, реализуемые в данном классе.
     */
    public void registerListenerThis() {
        getPluginManager().registerEvents(this, getPlugin());
    }

    // disabling

    /**
     * Удалить команды, bukkit-листенеры и packet-листенеры, найденные в пакете модуля.
     */
    public void disableAll() {
        // Each kind of object is removed inside its own Try.ignore, so a failure in one scan or
        // removal still lets the other two run.
        Try.ignore(() -> findCommands().forEach(CommandUtils::unregisterCommand));
        Try.ignore(() -> findBukkitEvents().forEach(HandlerList::unregisterAll));
        Try.ignore(() -> findProtocolEvents().forEach(listener -> getProtocolManager().removePacketListener(listener)));
    }

    /**
     * Найти все реализации {@link org.bukkit.command.Command}, имя пакета которых
     * содержит пакет этого модуля.
     *
     * @return найденные классы
     */
    public Set<org.bukkit.command.Command> findCommands() {
        // Scans every command known to CommandUtils, whichever plugin registered it.
        return CommandUtils.getKnownCommands().values()
                .stream().filter(command -> {
                    String packageName = command.getClass().getPackage().getName();
                    // Appending "." to both sides matches the package itself and its subpackages
                    // but not a sibling that shares a prefix. With module package a.chat, the
                    // package a.chat.cmd gives "a.chat.cmd.", which starts with "a.chat.", while
                    // a.chatlog gives "a.chatlog.", which does not.
                    return (packageName + ".").startsWith(currentPackage + ".");
                }).collect(Collectors.toSet());
    }

    /**
     * Найти все реализации {@link Listener}, имя пакета которых содержит
     * пакет этого модуля, зарегистрированные для данного плагина.
     *
     * @return найденные классы
     */
    public Set<Listener> findBukkitEvents() {
        // Only listeners registered for this plugin are scanned, and collecting into a set turns a
        // listener registered for several events into a single entry.
        return HandlerList.getRegisteredListeners(getPlugin()).stream()
                .filter(registeredListener -> {
                    try {
                        String packageName = registeredListener.getListener().getClass().getPackage().getName();
                        return (packageName + ".").startsWith(currentPackage + ".");
                    } catch (NullPointerException e) {
                        Try.ignore(() -> System.out.println("ОШИБКА ТА САМАЯ ДЕБАГ: registeredListener" + registeredListener));
                        Try.ignore(() -> System.out.println("ОШИБКА ТА САМАЯ ДЕБАГ: registeredListener.getListener()" + registeredListener.getListener()));
                        Try.ignore(() -> System.out.println("ОШИБКА ТА САМАЯ ДЕБАГ: registeredListener.getPlugin()" + registeredListener.getPlugin()));
                        Try.ignore(() -> System.out.println("ОШИБКА ТА САМАЯ ДЕБАГ: registeredListener" + registeredListener.getListener().getClass()));
                        Try.ignore(() -> System.out.println("ОШИБКА ТА САМАЯ ДЕБАГ: registeredListener.getListener().getClass().getPackage()" + registeredListener.getListener().getClass().getPackage()));
                        Try.ignore(() -> System.out.println("ОШИБКА ТА САМАЯ ДЕБАГ: registeredListener.getListener().getClass().getPackage().getDisplayName()" + registeredListener.getListener().getClass().getPackage().getName()));
                        e.printStackTrace();
                    }
                    return false;
                })
                .map(RegisteredListener::getListener)
                .collect(Collectors.toSet());
    }

    /**
     * Найти все реализации {@link PacketListener}, имя пакета которых содержит
     * пакет этого модуля, зарегистрированные в {@link ProtocolManager}.
     *
     * @return найденные классы
     */
    public Set<PacketListener> findProtocolEvents() {
        // All packet listeners known to ProtocolLib are scanned, including other plugins'
        // listeners, using the same package rule.
        return getProtocolManager().getPacketListeners().stream()
                .filter(listener -> {
                    String packageName = listener.getClass().getPackage().getName();
                    return (packageName + ".").startsWith(currentPackage + ".");
                }).collect(Collectors.toSet());
    }

    /**
     * Зарегистрировать {@link Listener} в {@link PluginManager} bukkit'а.
     *
     * @param listener события
     */
    public void registerListener(@NotNull Listener listener) {
        // The listener is registered under the owning plugin, so findBukkitEvents can see it
        // later, provided its class is in the module's package.
        getPluginManager().registerEvents(listener, getPlugin());
    }

    /**
     * Зарегистрировать {@link PacketListener} в {@link ProtocolManager}.
     *
     * @param listener события
     */
    public void registerListener(@NotNull PacketListener listener) {
        getProtocolManager().addPacketListener(listener);
    }

    /**
     * Зарегистрировать {@link Command} через {@link CommandUtils}.
     *
     * @param command команда
     */
    public void registerCommand(@NotNull Command command) {
        CommandUtils.registerCommand(command);
    }

    @Override
    protected String info() {
        // Builds a comma-separated summary of the non-empty parts only. For example, config
        // chat.yml with 3 commands and no listeners gives "config: chat.yml, команд: 3".
        StringBuilder builder = new StringBuilder();
        ua.braretia.common.utils.Config config = getConfig();
        if (config != null) {
            // The separator is added only when something already precedes it, so the first part
            // never gets a leading comma.
            builder.append(builder.length() == 0 ? "" : ", ")
                    .append("config")
                    .append(": ")
                    .append(config.getFile().getName());
        }
        // Each count reruns a full registry scan, so one call to info performs three scans.
        int sizeCommands = findCommands().size();
        if (sizeCommands > 0) {
            builder.append(builder.length() == 0 ? "" : ", ")
                    .append("команд")
                    .append(": ")
                    .append(sizeCommands);
        }
        int sizeBukkit = findBukkitEvents().size();
        if (sizeBukkit > 0) {
            builder.append(builder.length() == 0 ? "" : ", ")
                    .append("bukkit events")
                    .append(": ")
                    .append(sizeBukkit);
        }
        int sizeProtocol = findProtocolEvents().size();
        if (sizeProtocol > 0) {
            builder.append(builder.length() == 0 ? "" : ", ")
                    .append("protocol events")
                    .append(": ")
                    .append(sizeProtocol);
        }
        return builder.toString();
    }
}
