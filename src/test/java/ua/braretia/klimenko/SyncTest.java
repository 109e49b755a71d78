/*
 * Simulates a second server by publishing on the Redis channel punishment.player through a
 * separate connection, with packets of the form "serverUUID:playerName". The plug-in ignores
 * packets that carry its own serverSessionUUID and logs any malformed packet. For every other
 * packet it rereads the player's punishments from the database, kicking a banned player and
 * replacing a cached mute. The second test subscribes to the channel and checks that each local
 * ban, mute and unmute publishes exactly one such packet.
 */
package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.LOG;
import static ua.braretia.klimenko.TestServer.PLUGIN;
import static ua.braretia.klimenko.TestServer.await;
import static ua.braretia.klimenko.TestServer.chat;
import static ua.braretia.klimenko.TestServer.console;
import static ua.braretia.klimenko.TestServer.join;
import static ua.braretia.klimenko.TestServer.name;
import static ua.braretia.klimenko.TestServer.punishInDatabase;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import ua.braretia.common.hibernate.entities.PunishmentEntity.PunishmentType;
import ua.braretia.common.utils.MyObject;
import ua.braretia.stubs.server.StandInPlayer;

/** Sync between servers: another server is a second Redis connection publishing on punishment.player. */
class SyncTest {

    /**
     * Each caller gets its own connection and closes it with try-with-resources; a subscribing
     * connection blocks, so it cannot also be used to publish.
     */
    private static Jedis redis() {
        return new Jedis("127.0.0.1", 6379);
    }

    @Test
    void packetsOfOtherServersKickBannedPlayersAndDropCachedMutes() throws Exception {
        String banned = name("Sync");
        StandInPlayer bannedPlayer = join(banned);
        String ignored = name("Own");
        StandInPlayer ignoredPlayer = join(ignored);
        String muted = name("Chat");
        StandInPlayer mutedPlayer = join(muted);
        // The player can chat before the mute, so a blocked line later comes from the packet
        // alone.
        chat(muted, "before");
        assertTrue(mutedPlayer.getMessages().contains("<" + muted + "> before"));
        // The punishments are only written to the database, so the plug-in learns of them only
        // through the packets below.
        punishInDatabase(banned, null, "Other", PunishmentType.ban);
        punishInDatabase(ignored, null, "Other", PunishmentType.ban);
        punishInDatabase(muted, null, "Other", PunishmentType.mute);

        // The session UUID is a private field, read by reflection through MyObject.
        UUID own = (UUID) new MyObject(PLUGIN.getModule("Punishment")).getField("serverSessionUUID").getObject();
        try (Jedis jedis = redis()) {
            // Does not have the serverUUID:name form, so it is only logged and the player stays
            // online.
            jedis.publish("punishment.player", "broken:packet:" + banned);
            // Carries this server's own UUID, so it is ignored although the database holds a ban
            // for this player.
            jedis.publish("punishment.player", own + ":" + ignored);
            jedis.publish("punishment.player", UUID.randomUUID() + ":" + muted);
            jedis.publish("punishment.player", UUID.randomUUID() + ":" + banned);
        }
        await(() -> bannedPlayer.getKickMessage() != null);
        // The kick screen shows the issuer and the reason "elsewhere" that punishInDatabase saved.
        assertTrue(bannedPlayer.getKickMessage().contains("Вас забанил Other\nПричина\nelsewhere"));
        assertNull(ignoredPlayer.getKickMessage());
        assertTrue(LOG.stream().anyMatch(line -> line.contains("пришел пакет в неправильном формате: broken:packet:" + banned)));
        chat(muted, "after");
        // The mute applies from the next chat: the line no longer reaches even the sender.
        assertFalse(mutedPlayer.getMessages().contains("<" + muted + "> after"));
        await(mutedPlayer, "Вас замутил Other");
    }

    @Test
    void punishmentsAreToldToOtherServers() throws Exception {
        BlockingQueue<String> packets = new LinkedBlockingQueue<>();
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                packets.add(message);
            }
        };
        // subscribe blocks until unsubscribe, so it runs on its own thread while the test sends
        // commands.
        Thread thread = new Thread(() -> {
            try (Jedis jedis = redis()) {
                jedis.subscribe(listener, "punishment.player");
            }
        });
        thread.start();
        // Redis does not store published messages, so a packet published before the subscription
        // exists would be lost.
        await(listener::isSubscribed);
        String target = name("Told");
        UUID own = (UUID) new MyObject(PLUGIN.getModule("Punishment")).getField("serverSessionUUID").getObject();
        for (String command : List.of("ban " + target + " 10m", "mute " + target + " 10m", "unmute " + target)) {
            console(command);
            // Each command must publish "ownUUID:name" within 10 seconds; poll returns null on a
            // timeout, so the assertion names the command that sent nothing.
            assertEquals(own + ":" + target, packets.poll(10, TimeUnit.SECONDS), command);
        }
        // Ends the subscribe loop, so the thread closes its connection and join returns.
        listener.unsubscribe();
        thread.join();
    }
}
