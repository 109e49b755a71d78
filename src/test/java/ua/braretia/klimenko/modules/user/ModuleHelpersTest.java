/*
 * Checks that the User module keeps track of what it registers. A packet listener and a command
 * added through it show up in its find methods and in its private info text. The command answers
 * only a player with its permission and rejects a call with no argument. A reload drops both
 * again, while the module stays its own single Bukkit listener.
 */
package ua.braretia.klimenko.modules.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.PLUGIN;
import static ua.braretia.klimenko.TestServer.SERVER;
import static ua.braretia.klimenko.TestServer.join;
import static ua.braretia.klimenko.TestServer.name;

import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.lang.reflect.Method;
import java.util.Set;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

import ua.braretia.klimenko.Module;
import ua.braretia.klimenko.modules.command.Command;
import ua.braretia.klimenko.modules.command.CommandEvent;

/** Module helpers find what lies in the module's package (this test's package is the User module's). */
class ModuleHelpersTest {

    /**
     * Does nothing with packets; it exists only to be registered and found again, and it names the
     * test plugin as its owner.
     */
    static class Packets implements PacketListener {
        public void onPacketSending(PacketEvent event) {
        }

        public void onPacketReceiving(PacketEvent event) {
        }

        public ListeningWhitelist getSendingWhitelist() {
            return null;
        }

        public ListeningWhitelist getReceivingWhitelist() {
            return null;
        }

        public Plugin getPlugin() {
            return PLUGIN;
        }
    }

    /**
     * For "/tping a b" the test expects "pong a b", so getArguments(0) is expected to give the
     * arguments from the first one on. A call with no argument fails checkSizeArguments(1) before
     * any reply is sent.
     */
    static class Ping extends Command {
        Ping() {
            super("testping", "tping");
        }

        @Override
        public boolean execute(CommandEvent event) {
            event.checkSizeArguments(1);
            event.getSender().sendMessage("pong " + event.getArguments(0));
            return true;
        }
    }

    @Test
    void moduleRegistersFindsAndRemovesItsListenersAndCommands() throws Exception {
        Module users = (Module) PLUGIN.getModule("User");
        Packets packets = new Packets();
        users.registerListener(packets);
        users.registerCommand(new Ping());
        assertEquals(Set.of(packets), users.findProtocolEvents());
        // The module itself is the only Bukkit listener found, so registering a packet listener
        // adds nothing here.
        assertEquals(Set.of(users), users.findBukkitEvents());
        assertEquals(1, users.findCommands().size());
        // info is not public, so it is reached by reflection; each count in its text must match
        // one registration above.
        Method info = Module.class.getDeclaredMethod("info");
        info.setAccessible(true);
        assertEquals("команд: 1, bukkit events: 1, protocol events: 1", info.invoke(users));

        String name = name("Ping");
        join(name, "klimenko.command.testping");
        SERVER.chat(name, "/tping a b");
        assertTrue(SERVER.getPlayer(name).getMessages().contains("pong a b"));
        SERVER.chat(name, "/tping");
        assertTrue(SERVER.getPlayer(name).getMessages().contains("§cНедостаточно аргументов."));
        String stranger = name("NoRight");
        join(stranger);
        SERVER.chat(stranger, "/tping a");
        assertFalse(SERVER.getPlayer(stranger).getMessages().contains("pong a"));

        // The reload runs through callSync. Afterwards the added listener and command are gone,
        // while the module's own Bukkit registration remains.
        SERVER.callSync(users::reload);
        assertTrue(users.findProtocolEvents().isEmpty());
        assertTrue(users.findCommands().isEmpty());
        assertEquals(Set.of(users), users.findBukkitEvents());
    }
}
