/*
 * Runs the unmute command for a player name, following the same path as unban but always looking
 * the target up by name. Inside the AsyncDB.dao callback it loads active mutes, enforces the
 * sender's daily pardon limit, and asks ModulePunishment.isPossible whether the sender outranks
 * the issuer. On success it stamps and saves every mute, clears the cached mute of the target if
 * that player is online here, and tells other servers to refresh the target's punishments.
 */
package ua.braretia.klimenko.modules.punishment;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.modules.database.AsyncDB;
import ua.braretia.klimenko.modules.command.Command;
import ua.braretia.klimenko.modules.command.CommandEvent;
import ua.braretia.klimenko.modules.locale.Locale;
import ua.braretia.klimenko.modules.user.User;

public class CommandUnmute extends Command {

    private ModulePunishment modulePunishment;

    public CommandUnmute(ModulePunishment modulePunishment) {
        super("unmute", "размутить");
        this.modulePunishment = modulePunishment;
    }

    @Override
    public boolean execute(CommandEvent event) {
        if (event.isEmpty()) {
            event.sendOrDef("command.unmute.help", "&7/unmute <игрок>");
            return true;
        }
        event.checkSizeArguments(1);
        CommandSender sender = event.getSender();
        String[] args = event.getArgs();
        String target = args[0];
        AsyncDB.dao(factory -> {
            List<PunishmentEntity> mutes = factory.getPunishmentDao().findActualByName(target, PunishmentEntity.PunishmentType.mute);
            // Pardons are counted per sender for mutes only; a limit of 2 with 2 unmutes today
            // refuses the command, even when the target has no mutes.
            int count = factory.getPunishmentDao().countPardonsTodayByNameAndType(sender.getName(), PunishmentEntity.PunishmentType.mute);
            int limit = modulePunishment.getUnmuteCountLimit(sender);
            if (count >= limit) {
                sender.sendMessage(Locale.getOrDef("вы_исчерпали_лимит_unmute",
                        "&cВы не можете размучивать больше {limit} раз за день.", "{limit}", String.valueOf(limit)));
                return;
            }
            if (mutes.isEmpty()) {
                sender.sendMessage(Locale.getOrDef("игрок_не_замучен", "&cУ игрока нет мутов для снятия"));
                return;
            }
            modulePunishment.isPossible(sender,
                    factory.getPunishmentDao().getPunishBy(target, PunishmentEntity.PunishmentType.mute),
                    possible -> {
                        if (!possible) {
                            sender.sendMessage(Locale.getOrDef("игрок_наказан_игроком_выше", "&cВы не можете применить снять наказание игрока выше вас по рангу"));
                            return;
                        }
                        // All active mutes are lifted together with one timestamp and saved in one
                        // update.
                        mutes.forEach(punishmentEntity -> {
                            punishmentEntity.setUndoBy(sender.getName());
                            punishmentEntity.setUndoTime(LocalDateTime.now());
                        });
                        factory.getPunishmentDao().update(mutes);
                        sender.sendMessage(Locale.getOrDef("игрок_размучен", "&cИгрок размучен"));
                        // The lookup matches online players by name ignoring case and returns null
                        // for an offline target, so only players on this server have their
                        // in-memory mute reset to an empty list.
                        User user = User.getUser(target);
                        if (user != null) {
                            modulePunishment.setMute(user.getPlayer(), new ArrayList<>());
                        }
                        // This runs whether or not the target is online here, so other servers
                        // also drop their cached mutes.
                        modulePunishment.sendUpdatePunishmentsOtherServers(target);
                    }
            );
        });
        return false;
    }

}
