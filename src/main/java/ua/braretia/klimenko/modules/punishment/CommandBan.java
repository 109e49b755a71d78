/*
 * Implements the ban command on top of the shared punishment flow. The constructor sets the base
 * command up as timed, refusing players who already hold a ban, with two extra aliases. The base
 * class checks, saves and limits the ban first, then calls punish. Here the online target is
 * kicked with a ban screen built from the new record. The ban is then announced and other servers
 * are told to reload the target's punishments.
 */
package ua.braretia.klimenko.modules.punishment;

import java.util.Collections;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.klimenko.modules.command.CommandEvent;
import ua.braretia.klimenko.modules.locale.Locale;
import ua.braretia.klimenko.modules.user.User;
import ua.braretia.klimenko.utils.TimeUtils;

public class CommandBan extends CommandPunishmentAbstract {

    public CommandBan(ModulePunishment modulePunishment) {
        // The first true makes a time argument required, and the second true makes the base class
        // refuse a target who already has a ban.
        super("ban", new Locale("command.ban.help", "&7/ban <игрок> <время> [причина] \n&7 > Примеры времени: 10м, 1д6ч, 10s1m"),
                new Locale("вы_исчерпали_лимит_ban", "&cВы не можете банить больше {limit} раз за день."),
                modulePunishment, true, PunishmentEntity.PunishmentType.ban,
                new Locale("у.игрока.уже.есть.бан", "&cУ игрока уже есть бан."),
                true,
                "забанить",
                "бан");
    }

    @Override
    public void punish(String reason, CommandEvent event, boolean isSilent, String target, long timeSeconds, PunishmentEntity entity) {
        CommandSender sender = event.getSender();

        String time_str = TimeUtils.formatDateDiff(timeSeconds);

        // The target may be offline; the ban is already saved, so only the kick is skipped.
        Player banned = User.getPlayer(target);
        if (banned != null) {
            // The ban screen is built from a list holding only the record just saved.
            banned.kickPlayer(modulePunishment.buildBanMessage(Collections.singletonList(entity)));
        }

        String message = Locale.getOrDef("игрок_забанен_игроком", "&c{player_admin} забанил {player_banned} на {expire}. Причина: {reason}", "{player_banned}", target, "{expire}", time_str, "{player_admin}", sender.getName(), "{reason}", reason);

        // A silent ban reaches only the issuing player and the server log.
        if (isSilent) {
            Locale.broadcast(message, event.getPlayer());
        } else {
            Locale.broadcast(message);
        }
        // Runs for offline targets as well, so other servers pick up the new ban.
        modulePunishment.sendUpdatePunishmentsOtherServers(target);
    }
}
