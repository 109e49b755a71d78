package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.LOG;
import static ua.braretia.klimenko.TestServer.PLUGIN;
import static ua.braretia.klimenko.TestServer.SERVER;
import static ua.braretia.klimenko.TestServer.await;
import static ua.braretia.klimenko.TestServer.chat;
import static ua.braretia.klimenko.TestServer.console;
import static ua.braretia.klimenko.TestServer.join;
import static ua.braretia.klimenko.TestServer.name;
import static ua.braretia.klimenko.TestServer.read;
import static ua.braretia.klimenko.TestServer.write;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.braretia.common.utils.Comment;
import ua.braretia.common.utils.Config;
import ua.braretia.common.utils.SpringConfig;
import ua.braretia.stubs.server.StandInPlayer;

/** Module configs and SpringConfig. */
class ConfigTest {

    @Test
    void moduleConfigGetsDescriptionAndMissingKeysAndSkipsBadLimits() throws Exception {
        String original = read("punishment.yml");
        assertTrue(original.startsWith("# Привелегии:\n# klimenko.command.ban - право для команды /ban\n"));
        assertTrue(original.contains("donate-levels:\n- klimenko.punish.donate.fly:1\n"));
        try {
            write("punishment.yml", "ban-limit-time-seconds:\n- broken-entry\n- klimenko.punish.ban.time.test:5\n");
            console("kmodule reload Punishment");
            await(SERVER.getConsole(), "Модуль перезагружен.");
            assertTrue(LOG.contains("SEVERE [Punishment] Не удалось загрузить параметр конфига: broken-entry"));
            String written = read("punishment.yml");
            assertTrue(written.startsWith("# Привелегии:"));
            assertTrue(written.contains("mute-commands:\n- trade\n- factionchat\n"));
            assertFalse(written.contains("klimenko.punish.ban.time.1hour"));

            String admin = name("Admin");
            StandInPlayer issuer = join(admin, "klimenko.command.ban", "klimenko.punish.ban.time.test", "klimenko.punish.donate.fly");
            chat(admin, "/ban " + name("Target") + " 10s");
            await(issuer, "Ваш лимит: 5 секунд");
        } finally {
            write("punishment.yml", original);
            SERVER.callSync(PLUGIN.getModule("Punishment")::reload);
        }
    }

    @Test
    void textValueStoredAsDigitsIsReadBackAsText() {
        Config config = PLUGIN.getModule("Punishment").getConfig();
        config.setAndSave("test-pass", 12345);
        config.reload();
        try {
            String pass = config.getOrSet("test-pass", "");
            assertEquals("12345", pass);
        } finally {
            config.setAndSave("test-pass", null);
        }
    }

    static class Settings extends SpringConfig {
        @Comment({"Порт сервера", "от 1 до 65535"})
        private int port = 25565;
        private String host = "localhost";

        Settings(File file) {
            super(file);
        }
    }

    @Test
    void springConfigBindsKeysAddsMissingOnesAndDropsUnknownOnes(@TempDir File dir) throws Exception {
        File file = new File(dir, "settings.yml");
        FileUtils.writeStringToFile(file, "host: example.org\nunknown: 1\n", StandardCharsets.UTF_8);
        Settings settings = new Settings(file);
        settings.afterPropertiesSet();
        assertEquals("example.org", settings.host);
        assertEquals(25565, settings.port);
        List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
        assertTrue(lines.contains("host: example.org"));
        assertFalse(lines.contains("unknown: 1"));
        int port = lines.indexOf("port: 25565");
        assertEquals(List.of("# Порт сервера", "# от 1 до 65535"), lines.subList(port - 2, port));

        File commentsOnly = new File(dir, "comments.yml");
        FileUtils.writeStringToFile(commentsOnly, "# пусто\n", StandardCharsets.UTF_8);
        new Settings(commentsOnly).afterPropertiesSet();
        assertTrue(FileUtils.readLines(commentsOnly, StandardCharsets.UTF_8).contains("host: localhost"));
    }
}
