/*
 * Checks the message store behind Locale. getOrDef saves a default text to locale.yml and to
 * locale-default.dat the first time a key is used, then returns the coloured text with its
 * placeholders filled. A reload re-reads locale.yml, so an edited message stays until its default
 * in code changes. The tests write the file directly, then reload the module through callSync or
 * the kmodule command.
 */
package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.DATA;
import static ua.braretia.klimenko.TestServer.PLUGIN;
import static ua.braretia.klimenko.TestServer.SERVER;
import static ua.braretia.klimenko.TestServer.console;
import static ua.braretia.klimenko.TestServer.read;
import static ua.braretia.klimenko.TestServer.write;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.junit.jupiter.api.Test;

import ua.braretia.common.module.CommonModule;
import ua.braretia.common.utils.Config;
import ua.braretia.klimenko.modules.locale.Locale;

class LocaleTest {

    /**
     * Reload runs on the main thread and blocks until it is done, so the next line sees the
     * reloaded messages.
     */
    private static void reloadLocale() throws Exception {
        CommonModule locale = PLUGIN.getModule("Locale");
        SERVER.callSync(locale::reload);
    }

    /**
     * locale-default.dat holds a Java-serialized map from key to default text, the record the code
     * compares new defaults with.
     */
    private static Map<String, String> defaults() throws Exception {
        return SerializationUtils.deserialize(FileUtils.readFileToByteArray(new File(DATA, "locale-default.dat")));
    }

    @Test
    void keyIsSavedOnFirstUseColouredAndFilled() throws Exception {
        // & codes become § codes in lower case (&L gives §l), {name} is filled, and an '&'
        // followed by a space stays as it is.
        assertEquals("§aПривет, Bob & co §lвсем", Locale.getOrDef("test.greeting", "&aПривет, {name} & co &Lвсем", "{name}", "Bob"));
        // Dots in a key are stored as ☭ in the YAML, so "test.greeting" stays one entry and does
        // not become nested sections.
        assertTrue(read("locale.yml").contains("test☭greeting: '&aПривет, {name} & co &Lвсем'"), read("locale.yml"));
        assertEquals("&aПривет, {name} & co &Lвсем", defaults().get("test.greeting"));
        // A key never saved answers with a not-found text that names it, not with null.
        assertEquals("Сообщение 'test.absent' не найдено.", Locale.get("test.absent"));
    }

    @Test
    void editedMessageStaysUntilItsDefaultChanges() throws Exception {
        Locale.getOrDef("test.edited", "&7старое");
        PLUGIN.getModule("Locale").getConfig().setAndSave("locales.test☭edited", "&bсвоё");
        reloadLocale();
        assertEquals("§bсвоё", Locale.getOrDef("test.edited", "&7старое"));
        // A default that differs from the one in the dat file replaces the edited message and is
        // saved to both files.
        assertEquals("§7новое", Locale.getOrDef("test.edited", "&7новое"));
        assertTrue(read("locale.yml").contains("test☭edited: '&7новое'"));
        assertEquals("&7новое", defaults().get("test.edited"));
    }

    @Test
    void emptyEntryIsSkippedAndAnswersItsDefault() throws Exception {
        Config config = PLUGIN.getModule("Locale").getConfig();
        Locale.getOrDef("test.after.empty", "&7старое");
        config.setAndSave("locales.test☭after☭empty", "&bсвоё");
        // Inserts an entry with no value directly after "locales:", ahead of the edited one, to
        // show that loading skips it and still reads what follows.
        write("locale.yml", read("locale.yml").replace("locales:\n", "locales:\n  test☭empty:\n"));
        console("kmodule reload Locale");
        assertEquals("§bсвоё", Locale.get("test.after.empty"));
        // The empty entry answers with the default passed in, which is then saved in its place.
        assertEquals("§eпусто", Locale.getOrDef("test.empty", "&eпусто"));
        assertTrue(read("locale.yml").contains("test☭empty: '&eпусто'"), read("locale.yml"));
    }

    @Test
    void oldDefaultLocalesSectionMovesIntoTheDatFile() throws Exception {
        // Writes the old "default-locales" section, which the reload moves into the dat file and
        // removes from locale.yml.
        PLUGIN.getModule("Locale").getConfig().setAndSave("default-locales.test☭old", "&cстарый формат");
        reloadLocale();
        assertFalse(read("locale.yml").contains("default-locales"));
        assertEquals("&cстарый формат", defaults().get("test.old"));
    }
}
