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
import static ua.braretia.klimenko.TestServer.sync;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.hibernate.entities.PunishmentEntity.PunishmentType;
import ua.braretia.klimenko.modules.user.User;
import ua.braretia.klimenko.utils.CommandUtils;
import ua.braretia.stubs.server.StandInPlayer;

/** Jobs 4, 5, 7 and 9. */
class KickMuteTest {

    private static boolean shown(StandInPlayer watcher, String name, String text) {
        return watcher.getMessages().contains("<" + name + "> " + text);
    }

    @Test
    void kickNeedsAnOnlineTargetAndKicksHim() throws Exception {
        String target = name("Kick");
        StandInPlayer player = join(target);
        StandInPlayer watcher = join(name("Watch"));
        console("kick " + name("Nobody") + " x");
        await(SERVER.getConsole(), "не найден");

        console("kick " + target + " spam");
        await(watcher, "CONSOLE кикнул " + target + ". Причина: spam");
        assertEquals("§cВы были кикнуты игроком CONSOLE\nПричина: spam", player.getKickMessage());
        assertNull(SERVER.getPlayer(target));
        assertEquals(PunishmentType.kick, dao().findAll().stream().filter(p -> target.equals(p.getName())).findFirst().get().getPunishmentType());
    }

    @Test
    void muteSilencesChatAndMuteCommandsAtOnceAndUnmuteLiftsIt() throws Exception {
        String target = name("Mute");
        StandInPlayer player = join(target);
        StandInPlayer watcher = join(name("Watch"));
        CommandUtils.registerCommand(new Command("trade", "", "", List.of("tr")) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                sender.sendMessage("trade opened");
                return true;
            }
        });

        console("mute " + target + " 10m flood");
        await(watcher, "CONSOLE выдал мут " + target + " на 10 минут. Причина: flood");
        sync();
        chat(target, "hello");
        await(player, "Вас замутил CONSOLE, до конца осталось 9 минут");
        assertFalse(shown(watcher, target, "hello"));
        player.getMessages().clear();
        chat(target, "/TR x");
        await(player, "Вас замутил CONSOLE");
        assertFalse(player.getMessages().contains("trade opened"));
        console("mute " + target + " 5m");
        await(SERVER.getConsole(), "У игрока уже есть мут.");

        console("unmute " + target);
        await(SERVER.getConsole(), "Игрок размучен");
        await(() -> User.getUser(player).<List<?>>getMetadata("mutes").isEmpty());
        chat(target, "/tr x");
        assertTrue(player.getMessages().contains("trade opened"));
        chat(target, "free");
        assertTrue(shown(watcher, target, "free"));
        PunishmentEntity mute = dao().findAll().stream().filter(p -> target.equals(p.getName())).findFirst().get();
        assertEquals("CONSOLE", mute.getUndoBy());
    }

    @Test
    void mutesAreLoadedOnJoinAndExpiredOnesDropped() throws Exception {
        String target = name("Mute");
        join(target);
        SERVER.quit(SERVER.getPlayer(target));
        console("mute " + target + " 3s");
        await(() -> !dao().findActualByName(target, PunishmentType.mute).isEmpty());

        StandInPlayer player = join(target);
        StandInPlayer watcher = join(name("Watch"));
        chat(target, "early");
        assertFalse(shown(watcher, target, "early"));
        await(player, "Вас замутил CONSOLE");
        Thread.sleep(3100);
        chat(target, "late");
        assertTrue(shown(watcher, target, "late"));
    }
}
