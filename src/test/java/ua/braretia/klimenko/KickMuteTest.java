/*
 * Exercises /kick, /mute and /unmute on the shared server that TestServer starts. Commands go in
 * from the console or from a player's chat, and each test waits on the replies, chat lines and
 * kick messages that come back. It then reads the saved punishments through the DAO. Every player
 * name comes from name(), so rows left in the database by other tests or earlier runs never match
 * these filters. The mute tests also read the player's "mutes" metadata, the cached list that join
 * fills and that unmute or a passed end empties.
 */
package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.SERVER;
import static ua.braretia.klimenko.TestServer.await;
import static ua.braretia.klimenko.TestServer.chat;
import static ua.braretia.klimenko.TestServer.console;
import static ua.braretia.klimenko.TestServer.dao;
import static ua.braretia.klimenko.TestServer.join;
import static ua.braretia.klimenko.TestServer.name;
import static ua.braretia.klimenko.TestServer.punishInDatabase;
import static ua.braretia.klimenko.TestServer.sync;

import java.time.LocalDateTime;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.hibernate.entities.PunishmentEntity.PunishmentType;
import ua.braretia.klimenko.modules.user.User;
import ua.braretia.klimenko.utils.CommandUtils;
import ua.braretia.stubs.server.StandInPlayer;

/** /kick, /mute, /unmute and what a mute blocks, and the rules of /unmute. */
class KickMuteTest {

    /**
     * Builds the chat line as other players receive it, "<name> text", so a test can tell whether
     * a muted player's message reached the watcher.
     */
    private static boolean shown(StandInPlayer watcher, String name, String text) {
        return watcher.getMessages().contains("<" + name + "> " + text);
    }

    @Test
    void kickNeedsAnOnlineTargetAndKicksHim() throws Exception {
        String target = name("Kick");
        StandInPlayer player = join(target);
        StandInPlayer watcher = join(name("Watch"));
        String nobody = name("Nobody");
        // An unknown name comes first: the console gets the not-found reply and nobody is kicked.
        console("kick " + nobody + " x");
        await(SERVER.getConsole(), "Игрок " + nobody + " не найден.");

        console("kick " + target + " spam");
        await(watcher, "CONSOLE кикнул " + target + ". Причина: spam");
        // The kick screen holds a §c colour code, the issuer, a line break and then the reason.
        assertEquals("§cВы были кикнуты игроком CONSOLE\nПричина: spam", player.getKickMessage());
        assertNull(SERVER.getPlayer(target));
        // The kick is also saved as a punishment row; the unique target name picks out this test's
        // row among all rows.
        assertEquals(PunishmentType.kick, dao().findAll().stream().filter(p -> target.equals(p.getName())).findFirst().get().getPunishmentType());
    }

    @Test
    void muteSilencesChatAndMuteCommandsAtOnceAndUnmuteLiftsIt() throws Exception {
        String target = name("Mute");
        StandInPlayer player = join(target);
        StandInPlayer watcher = join(name("Watch"));
        // Registered under the alias tr, so the later "/TR x" shows that a muted player is stopped
        // on an alias typed in upper case.
        CommandUtils.registerCommand(new Command("trade", "", "", List.of("tr")) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                sender.sendMessage("trade opened");
                return true;
            }
        });

        console("mute " + target + " 10m flood");
        await(watcher, "CONSOLE выдал мут " + target + " на 10 минут. Причина: flood");
        // Lets the main thread run what the mute scheduled, so the cached mute is in place before
        // the first chat.
        sync();
        chat(target, "hello");
        // Only a moment has passed on a 10-minute mute, so the time left starts with 9 minutes;
        // await matches by contains, so any seconds after that don't matter.
        await(player, "Вас замутил CONSOLE, до конца осталось 9 минут");
        assertFalse(shown(watcher, target, "hello"));
        // The earlier mute notice also contains "Вас замутил CONSOLE", so clearing makes the next
        // await depend only on the reply to the command.
        player.getMessages().clear();
        chat(target, "/TR x");
        await(player, "Вас замутил CONSOLE");
        assertFalse(player.getMessages().contains("trade opened"));
        // A second mute is refused while the first is still active.
        console("mute " + target + " 5m");
        await(SERVER.getConsole(), "У игрока уже есть мут.");

        console("unmute " + target);
        await(SERVER.getConsole(), "Игрок размучен");
        // The reply can come before the cached list is emptied, so the test waits for the list;
        // chatting earlier could still be blocked.
        await(() -> User.getUser(player).<List<?>>getMetadata("mutes").isEmpty());
        chat(target, "/tr x");
        assertTrue(player.getMessages().contains("trade opened"));
        chat(target, "free");
        assertTrue(shown(watcher, target, "free"));
        PunishmentEntity mute = dao().findAll().stream().filter(p -> target.equals(p.getName())).findFirst().get();
        // Unmute keeps the row and records who lifted it in undoBy.
        assertEquals("CONSOLE", mute.getUndoBy());
    }

    @Test
    void unmuteAnswersNoMutesRefusesAHigherIssuersMuteAndIsLimited() throws Exception {
        // The issuer's rank permission (vip) lies between those of the two mute issuers, so the
        // issuer may lift the lower one's mutes but not the higher one's.
        String higher = name("High");
        join(higher, "klimenko.punish.donate.developer");
        String lower = name("Low");
        join(lower, "klimenko.punish.donate.fly");
        String admin = name("Admin");
        StandInPlayer issuer = join(admin, "klimenko.command.unmute", "klimenko.punish.unmute.count.fly", "klimenko.punish.donate.vip");
        String byHigher = name("Muted");
        String byLower = name("Muted");
        String other = name("Muted");
        // The mutes are written straight to the database, each with the name of the issuer whose
        // rank the check compares.
        for (String[] nameBy : new String[][]{{byHigher, higher}, {byLower, lower}, {other, lower}}) {
            punishInDatabase(nameBy[0], null, nameBy[1], PunishmentType.mute);
        }

        // A fresh name has no mutes at all, which gets its own reply.
        chat(admin, "/unmute " + name("Free"));
        await(issuer, "У игрока нет мутов для снятия");
        chat(admin, "/unmute " + byHigher);
        await(issuer, "Вы не можете применить снять наказание игрока выше вас по рангу");
        chat(admin, "/unmute " + byLower);
        await(issuer, "Игрок размучен");
        // This comes after one successful unmute, so the daily count from the issuer's count
        // permission is used up, and the reply states the limit of 1.
        chat(admin, "/unmute " + other);
        await(issuer, "Вы не можете размучивать больше 1 раз за день.");
        // Both refused unmutes leave the mutes active in the database.
        assertFalse(dao().findActualByName(byHigher, PunishmentType.mute).isEmpty());
        assertFalse(dao().findActualByName(other, PunishmentType.mute).isEmpty());
    }

    @Test
    void mutesAreLoadedOnJoinAndExpiredOnesDropped() throws Exception {
        String target = name("Mute");
        // The mute exists before the player joins, so only the join can bring it into the cache.
        punishInDatabase(target, null, "CONSOLE", PunishmentType.mute);
        StandInPlayer player = join(target);
        StandInPlayer watcher = join(name("Watch"));
        User user = User.getUser(player);
        // only the join handler loads them here: no chat or command has run yet
        await(() -> user.hasMetadata("mutes"));
        chat(target, "/trade x");
        await(player, "Вас замутил CONSOLE");

        // Moves the cached mute's end into the past; the next chat compares it with the current
        // time, lets the message through and drops the entry from the list.
        user.<List<PunishmentEntity>>getMetadata("mutes").get(0).setEnd(LocalDateTime.now().minusSeconds(1));
        chat(target, "late");
        assertTrue(shown(watcher, target, "late"));
        assertTrue(user.<List<?>>getMetadata("mutes").isEmpty());
    }
}
