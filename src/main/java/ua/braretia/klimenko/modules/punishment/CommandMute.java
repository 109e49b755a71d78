/*
 * Implements the mute command on the shared punishment flow: timed, refusing players who are
 * already muted, with two extra aliases. After the base class saves the record, punish announces
 * the mute. It then applies the mute to the target if they are online and tells other servers to
 * refresh the target's punishments.
 */
package ua.braretia.klimenko.modules.punishment;

import java.util.ArrayList;
import java.util.Collections;

import org.bukkit.entity.Player;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.klimenko.modules.command.CommandEvent;
import ua.braretia.klimenko.modules.locale.Locale;
import ua.braretia.klimenko.modules.user.User;
import ua.braretia.klimenko.utils.TimeUtils;

public class CommandMute extends CommandPunishmentAbstract {

    public CommandMute(ModulePunishment modulePunishment) {
        super("mute", new Locale("command.mute.help", "&7/mute <игрок> <время> [причина] \n&7 > Примеры времени: 10м, 1д6ч, 10s1m"),
                new Locale("вы_исчерпали_лимит_mute", "&cВы не можете мутить больше {limit} раз за день."),
                modulePunishment, true, PunishmentEntity.PunishmentType.mute,
                new Locale("у.игрока.уже.есть.мут", "&cУ игрока уже есть мут."),
                true,
                "замутить",
                "мут");
    }

    @Override
    public void punish(String reason, CommandEvent event, boolean isSilent, String target, long timeSeconds, PunishmentEntity entity) {
        String time_str = TimeUtils.formatDateDiff(timeSeconds);
        // The expiry placeholder is the requested duration formatted by TimeUtils, not an end
        // date.
        String message = Locale.getOrDef("игрок_замучен_игроком", "&c{player_admin} выдал мут {player_banned} на {expire}. Причина: {reason}", "{player_banned}", target, "{expire}", time_str, "{player_admin}", event.getSender().getName(), "{reason}", reason);
        Player muted = User.getPlayer(target);
        if (isSilent) {
            // Unlike a silent ban, a silent mute also tells the muted player; broadcast skips them
            // if they are offline.
            Locale.broadcast(message, event.getPlayer(), muted);
        } else {
            Locale.broadcast(message);
        }

        if (muted != null) {
            // Only an online player gets the mute applied here; an offline target gets only the
            // saved record and the cross-server update.
            this.modulePunishment.setMute(muted, new ArrayList<>(Collections.singletonList(entity)));
        }
        modulePunishment.sendUpdatePunishmentsOtherServers(target);
    }
}
