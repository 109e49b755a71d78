/*
 * Checks the plug-in's start-up and shut-down through the log lines that TestServer collects from
 * the "Minecraft" logger and through the command map. Start-up must have removed the legacy files
 * that TestServer wrote and must have enabled the modules in dependency order. Calling onDisable
 * must then log a disable line for every module and unregister the punishment commands.
 */
package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.DATA;
import static ua.braretia.klimenko.TestServer.LOG;
import static ua.braretia.klimenko.TestServer.PLUGIN;
import static ua.braretia.klimenko.TestServer.SERVER;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Start and stop. Runs last: it disables the plug-in. */
@Order(Integer.MAX_VALUE)
class LifecycleTest {

    /**
     * Log lines look like "LEVEL [Module] text"; the module name is what lies between the first
     * '[' and the first ']'.
     */
    private static List<String> modulesLogging(String text) {
        return LOG.stream().filter(line -> line.endsWith("] " + text))
                .map(line -> line.substring(line.indexOf('[') + 1, line.indexOf(']')))
                .collect(Collectors.toList());
    }

    @Test
    void startDeletesLegacyFilesEnablesModulesInOrderAndStopDisablesEveryModule() throws Exception {
        for (String legacy : List.of("authme-fix.yml", "config.yml", "mysql.yml")) {
            assertFalse(new File(DATA, legacy).exists(), legacy);
        }
        List<String> enabled = modulesLogging("Включаем модуль.");
        // Database, Redis and Locale must come first in this order, while User and Punishment may
        // follow in either order.
        assertEquals(List.of("Database", "Redis", "Locale"), enabled.subList(0, 3));
        assertTrue(enabled.subList(3, 5).containsAll(List.of("User", "Punishment")));
        // Punishment's enable line also reports the time taken and the config file it used.
        assertTrue(LOG.stream().anyMatch(line -> line.contains("[Punishment] Включение модуля заняло") && line.contains("config: punishment.yml")));
        assertTrue(Bukkit.getCommandMap().getKnownCommands().containsKey("kmodule"));

        // onDisable runs on the server's main thread and returns only when it is done.
        SERVER.callSync(PLUGIN::onDisable);
        // Sorting and de-duplication check that each module logged at least once, without fixing
        // the order of shut-down.
        assertEquals(List.of("Database", "Locale", "Punishment", "Redis", "User"), modulesLogging("Выключаем модуль.").stream().sorted().distinct().collect(Collectors.toList()));
        assertFalse(Bukkit.getCommandMap().getKnownCommands().containsKey("ban"));
    }
}
