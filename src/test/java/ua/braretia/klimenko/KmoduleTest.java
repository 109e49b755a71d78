/*
 * Drives the kmodule console command: its help text, the module list, reload and disable, the
 * search reply for a name that matches no module, and tab completion. The test class registers
 * itself as a listener so it can record every ModuleReloadEvent the plug-in fires.
 */
package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.PLUGIN;
import static ua.braretia.klimenko.TestServer.SERVER;
import static ua.braretia.klimenko.TestServer.await;
import static ua.braretia.klimenko.TestServer.console;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import ua.braretia.common.module.CommonModule;
import ua.braretia.stubs.server.StandInSender;

class KmoduleTest implements Listener {

    private final StandInSender console = SERVER.getConsole();
    /**
     * Filled only once reloadFiresEventAndDisableUnregisters has registered this instance as a
     * listener.
     */
    private final List<CommonModule> reloaded = new ArrayList<>();

    @EventHandler
    public void onReload(ModuleReloadEvent event) {
        reloaded.add(event.getModule());
    }

    @Test
    void helpListAndErrors() throws Exception {
        console("kmodule");
        await(console, "/module disable [module] §7- выключить модуль");
        console("kmodule list");
        String list = await(console, "Модули:");
        // Each module is listed on its own line as " - Name", so matching up to the line break
        // rules out partial names.
        for (String module : List.of("Database", "Redis", "Locale", "User", "Punishment")) {
            assertTrue(list.contains(" - " + module + "\n"), list);
        }
        // "UNISH" names no module exactly; the reply lists the modules whose names contain it in
        // any case, here only Punishment.
        console("kmodule reload UNISH");
        await(console, "Модуль не найден, модули с 'UNISH' в названии: Punishment.");
        // An unknown subcommand is refused before the module name is looked at.
        console("kmodule restart user");
        await(console, "Неизвестный аргумент");
    }

    @Test
    void reloadFiresEventAndDisableUnregisters() throws Exception {
        Bukkit.getPluginManager().registerEvents(this, PLUGIN);
        console("kmodule reload punishment");
        await(console, "Модуль перезагружен.");
        // Exactly one event is expected, and it carries the same module instance the plug-in
        // holds.
        assertEquals(List.of(PLUGIN.getModule("Punishment")), reloaded);

        console("kmodule disable Punishment");
        await(console, "Модуль выключен.");
        // Disabling Punishment removes its commands, such as ban; reloading registers them again,
        // which the test waits for instead of checking at once.
        assertFalse(Bukkit.getCommandMap().getKnownCommands().containsKey("ban"));
        console("kmodule reload Punishment");
        await(() -> Bukkit.getCommandMap().getKnownCommands().containsKey("ban"));
    }

    @Test
    void tabCompletesSubcommandsThenModules() {
        Command kmodule = Bukkit.getCommandMap().getKnownCommands().get("kmodule");
        // The completion depends on the argument position: the three subcommands in this order
        // first, then module names, and null for a third argument.
        assertEquals(List.of("reload", "list", "disable"), kmodule.tabComplete(console, "kmodule", new String[]{""}));
        assertTrue(kmodule.tabComplete(console, "kmodule", new String[]{"reload", ""}).containsAll(List.of("Database", "Locale", "Punishment")));
        assertNull(kmodule.tabComplete(console, "kmodule", new String[]{"reload", "User", ""}));
    }
}
