/*
 * Checks the User objects the User module keeps for online players. Each login gets one User,
 * found by player, by sender or by name in any case, and a quit ends it. A player who joined while
 * the module was destroyed has no User and is skipped by the lookups. getMetadata with a loader
 * starts one load per key and hands the value to every caller that waited, and later calls get the
 * cached value.
 */
package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.PLUGIN;
import static ua.braretia.klimenko.TestServer.SERVER;
import static ua.braretia.klimenko.TestServer.join;
import static ua.braretia.klimenko.TestServer.name;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import ua.braretia.klimenko.modules.user.User;
import ua.braretia.stubs.server.StandInPlayer;

class UserTest {

    @Test
    void eachLoginGetsAUserFoundByPlayerSenderAndName() throws Exception {
        String name = name("User");
        StandInPlayer player = join(name);
        User user = User.getUser(player);
        assertSame(player, user.getPlayer());
        // Name lookup ignores case.
        assertSame(user, User.getUser(name.toUpperCase()));
        assertSame(user, User.getUser((org.bukkit.command.CommandSender) player));
        // The console is a sender without a User, so the lookup answers null.
        assertNull(User.getUser(SERVER.getConsole()));
        assertTrue(User.getPlayersNames().contains(name));
        assertTrue(user.isActive());

        user.sendMessage("&aПривет, {who}", "{who}", "&bгость");
        // Only the template is coloured: the "&b" in the filled value stays literal.
        assertEquals("§aПривет, &bгость", player.getMessages().get(player.getMessages().size() - 1));

        SERVER.quit(player);
        assertNull(User.getPlayer(name));
        assertFalse(User.getPlayersNames().contains(name));
        join(name);
        // A rejoin creates a new User, and the old one reports itself inactive.
        assertNotSame(user, User.getUser(player));
        assertFalse(user.isActive());
        assertTrue(User.getUser(player).isActive());
    }

    @Test
    void aPlayerOnlineWithoutAUserIsSkippedByLookups() throws Exception {
        String ghost = name("Ghost");
        // With the module destroyed, the join below creates no User; the finally block reloads the
        // module so later tests see it again.
        SERVER.callSync(PLUGIN.getModule("User")::destroy);
        StandInPlayer ghostPlayer;
        try {
            ghostPlayer = join(ghost);
        } finally {
            SERVER.callSync(PLUGIN.getModule("User")::reload);
        }
        String name = name("User");
        StandInPlayer player = join(name);
        try {
            // The ghost gets no User, and the lookups below still find the ordinary player.
            assertNull(User.getUser(ghostPlayer));
            assertSame(player, User.getPlayer(name));
            assertTrue(User.getPlayersNames().contains(name));
        } finally {
            // The ghost is sent away so it doesn't stay online for other tests.
            SERVER.quit(ghostPlayer);
        }
    }

    @Test
    void metadataIsLoadedOnceForEveryWaitingCaller() throws Exception {
        User user = User.getUser(join(name("Meta")));
        List<Consumer<String>> loads = new ArrayList<>();
        List<String> got = new ArrayList<>();
        // The first call for a missing key hands its loader a callback; the second call while
        // loading waits and starts no second load.
        user.<String>getMetadata("rank", got::add, loads::add);
        user.<String>getMetadata("rank", value -> got.add("second " + value), loads::add);
        assertEquals(1, loads.size());
        assertTrue(got.isEmpty());

        // The load finishes on another thread, and both waiting callbacks get the value in the
        // order they were queued.
        Thread loader = new Thread(() -> loads.get(0).accept("vip"));
        loader.start();
        loader.join();
        assertEquals(List.of("vip", "second vip"), got);
        assertEquals("vip", user.getMetadata("rank"));
        // With the value cached, the callback runs at once and the loader is not called.
        user.<String>getMetadata("rank", value -> got.add("third " + value), loads::add);
        assertEquals(1, loads.size());
        assertEquals("third vip", got.get(2));
    }
}
