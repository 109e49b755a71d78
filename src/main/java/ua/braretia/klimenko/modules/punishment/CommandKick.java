/*
 * Implements the kick command on the shared punishment flow. It is untimed and does not check for
 * an existing punishment. It overrides the pre-check so that unknown players are rejected before
 * the rank lookup runs. punish disconnects the target with the reason and announces the kick. It
 * sends no update to other servers.
 */
package ua.braretia.klimenko.modules.punishment;

import org.bukkit.entity.Player;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.klimenko.modules.command.CommandEvent;
import ua.braretia.klimenko.modules.locale.Locale;
import ua.braretia.klimenko.modules.user.User;

public class CommandKick extends CommandPunishmentAbstract {

    public CommandKick(ModulePunishment modulePunishment) {
        // Passing null for the already-punished message works only because checkIsNowPunish is
        // false, so the base class never sends it.
        super("kick", new Locale("command.kick.help", "&7/kick <игрок> [причина]"),
                new Locale("вы_исчерпали_лимит_kick", "&cВы не можете кикать больше {limit} раз за день."),
                modulePunishment, false, PunishmentEntity.PunishmentType.kick, null, false);
    }

    /**
     * Runs before the async rank check, so a name with no User record stops the command at once
     * and still saves nothing.
     */
    @Override
    protected boolean checks(CommandEvent event, String target) {
        if (User.getUser(target) == null) {
            event.errorPlayerNotFound(target);
            return false;
        }
        return true;
    }

    @Override
    public void punish(String reason, CommandEvent event, boolean isSilent, String target, long timeSeconds, PunishmentEntity entity) {
        Player kicked = User.getPlayer(target);
        // The target may have left during the rank and database checks.
        if (kicked != null) {
            kicked.kickPlayer(Locale.getOrDef("сообщение_о_кике", "&cВы были кикнуты игроком {player}\nПричина: {reason}",
                    "{player}", event.getSender().getName(), "{reason}", reason));
        }
        // The kick is announced even when the target had already left and was not kicked.
        String message = Locale.getOrDef("игрок_кикнут_игроком", "&c{player_admin} кикнул {player_banned}. Причина: {reason}",
                "{player_banned}", target, "{player_admin}", event.getSender().getName(), "{reason}", reason);
        if (isSilent) {
            Locale.broadcast(message, event.getPlayer());
        } else {
            Locale.broadcast(message);
        }
    }
}
