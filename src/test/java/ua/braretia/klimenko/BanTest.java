package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.hibernate.entities.PunishmentEntity.PunishmentType;
import ua.braretia.stubs.server.StandInPlayer;

/** /ban, the ban screen at login and /unban, and the rules of both commands. */
class BanTest {

    private static List<PunishmentEntity> rows(String name) {
        return dao().findAll().stream().filter(p -> name.equals(p.getName()) || name.equals(p.getIp())).collect(Collectors.toList());
    }

    @Test
    void banKicksTheTargetRefusesHisLoginAndUnbanLiftsIt() throws Exception {
        String target = name("Ban");
        StandInPlayer player = join(target);
        StandInPlayer watcher = join(name("Watch"));

        console("ban " + target + " 1д6ч griefing");
        await(watcher, "CONSOLE забанил " + target + " на 1 день 6 часов. Причина: griefing");
        assertTrue(player.getKickMessage().contains("Вы забанены по нику\nВас забанил CONSOLE\nПричина\ngriefing\nОсталось: 1 день 5 часов 59 минут"), player.getKickMessage());
        PunishmentEntity ban = rows(target).get(0);
        assertEquals(PunishmentType.ban, ban.getPunishmentType());
        assertEquals(Duration.ofHours(30).getSeconds(), Duration.between(ban.getStart(), ban.getEnd()).getSeconds(), 1);

        assertNull(join(target));
        assertTrue(player.getKickMessage().startsWith("§cВы забанены по нику\nВас забанил CONSOLE"), player.getKickMessage());
        assertTrue(player.getKickMessage().endsWith("\n \n§cКупить разбан - §ashop.example"));

        String ip = "10.66." + (int) (Math.random() * 250) + "." + (int) (Math.random() * 250);
        punishInDatabase(null, ip, "Moderator", PunishmentType.ban);
        String newName = name("Alt");
        assertNull(SERVER.join(newName, ip));
        assertTrue(SERVER.getKnownPlayer(newName).getKickMessage().startsWith("§cВы забанены по IP\nВас забанил Moderator"));

        console("unban " + target);
        await(SERVER.getConsole(), "Игрок разбанен");
        assertEquals("CONSOLE", rows(target).get(0).getUndoBy());
        assertNotNull(rows(target).get(0).getUndoTime());
        assertNotNull(join(target));
    }

    @Test
    void playerIssuerIsHeldToTimeLimitRankAndDailyCount() throws Exception {
        String admin = name("Admin");
        StandInPlayer issuer = join(admin, "klimenko.command.ban", "klimenko.punish.ban.time.1hour",
                "klimenko.punish.ban.count.fly", "klimenko.punish.donate.vip");
        String equal = name("Equal");
        join(equal, "klimenko.punish.donate.vip");
        String lower = name("Lower");
        join(lower, "klimenko.punish.donate.fly");

        chat(admin, "/ban " + lower + " 2h");
        await(issuer, "Ваш лимит: 1 час");
        chat(admin, "/ban " + lower + " 10x");
        await(issuer, "Неверное время '10x'");
        chat(admin, "/ban " + lower + " 0m");
        await(issuer, "Пожалуйста укажите время корректно");
        chat(admin, "/ban CONSOLE 10m");
        await(issuer, "только к игроку ниже вас по рангу");
        issuer.getMessages().clear();
        chat(admin, "/ban " + equal + " 10m");
        await(issuer, "только к игроку ниже вас по рангу");

        chat(admin, "/ban " + lower + " 10m");
        await(issuer, admin + " забанил " + lower + " на 10 минут");
        chat(admin, "/ban " + name("Other") + " 10m");
        await(issuer, "Вы не можете банить больше 1 раз за день.");
        assertEquals(List.of(lower), dao().findAll().stream().filter(p -> admin.equals(p.getPunishBy())).map(PunishmentEntity::getName).collect(Collectors.toList()));
        assertTrue(rows(equal).isEmpty());
    }

    @Test
    void alreadyBannedAndTheSilentFlag() throws Exception {
        StandInPlayer watcher = join(name("Watch"));
        String loud = name("Loud");
        String admin = name("Admin");
        StandInPlayer issuer = join(admin, "klimenko.command.ban", "klimenko.punish.ban.time.1hour",
                "klimenko.punish.ban.count.vip", "klimenko.punish.donate.fly");

        chat(admin, "/ban " + loud + " 10m cheats -s");
        await(watcher, admin + " забанил " + loud + " на 10 минут. Причина: cheats -s");
        console("ban " + loud + " 5m");
        await(SERVER.getConsole(), "У игрока уже есть бан.");

        SERVER.getKnownPlayer(admin).addPermission("klimenko.punish.silent");
        String quiet = name("Quiet");
        chat(admin, "/ban " + quiet + " 10m cheats -s");
        await(issuer, admin + " забанил " + quiet + " на 10 минут. Причина: cheats");
        assertFalse(watcher.getMessages().stream().anyMatch(m -> m.contains(quiet)));
        assertEquals("cheats ", rows(quiet).get(0).getReason());
    }

    @Test
    void unbanByIpNeedsItsPermissionRefusesAHigherIssuersBanAndPardonsAreLimited() throws Exception {
        String lower = name("Lower");
        join(lower);
        String higher = name("High");
        join(higher, "klimenko.punish.donate.developer");
        String ip = "10.77." + (int) (Math.random() * 250) + "." + (int) (Math.random() * 250);
        String other = name("Banned");
        String byHigher = name("Banned");
        for (String[] nameIpBy : new String[][]{{null, ip, lower}, {other, null, lower}, {byHigher, null, higher}}) {
            punishInDatabase(nameIpBy[0], nameIpBy[1], nameIpBy[2], PunishmentType.ban);
        }
        String admin = name("Admin");
        StandInPlayer issuer = join(admin, "klimenko.command.unban", "klimenko.punish.unban.count.fly", "klimenko.punish.donate.vip");

        chat(admin, "/unban " + byHigher);
        await(issuer, "Вы не можете применить снять наказание игрока выше вас по рангу");
        assertNull(rows(byHigher).get(0).getUndoBy());
        chat(admin, "/unban " + ip);
        await(issuer, "У игрока нет банов для снятия");
        SERVER.getKnownPlayer(admin).addPermission("klimenko.punish.unban.ip");
        chat(admin, "/unban " + ip);
        await(issuer, "Игрок разбанен");
        assertEquals(admin, rows(ip).get(0).getUndoBy());

        chat(admin, "/unban " + other);
        await(issuer, "Вы не можете разбанивать больше 1 раз за день.");
        assertNull(rows(other).get(0).getUndoBy());
    }
}
