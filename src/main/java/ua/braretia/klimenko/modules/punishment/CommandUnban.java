/*
 * Runs the unban command for one target, chosen as an IP or a name by ModulePunishment.isIP.
 * Inside the AsyncDB.dao callback it loads the target's active bans, refuses once the sender has
 * reached the daily pardon limit or when there is nothing to lift, then asks
 * ModulePunishment.isPossible whether the sender may override whoever issued the ban. Only when
 * that callback reports true are the bans stamped and written back. Every outcome is reported to
 * the sender as a message.
 */
package ua.braretia.klimenko.modules.punishment;

import java.time.LocalDateTime;
import java.util.List;

import org.bukkit.command.CommandSender;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.modules.database.AsyncDB;
import ua.braretia.klimenko.modules.command.Command;
import ua.braretia.klimenko.modules.command.CommandEvent;
import ua.braretia.klimenko.modules.locale.Locale;

public class CommandUnban extends Command {

    private ModulePunishment modulePunishment;

    public CommandUnban(ModulePunishment modulePunishment) {
        super("unban", "разбанить");
        this.modulePunishment = modulePunishment;

    }

    @Override
    public boolean execute(CommandEvent event) {
        if (event.isEmpty()) {
            event.sendOrDef("command.unban.help", "&7/unban <игрок>");
            return true;
        }
        event.checkSizeArguments(1);
        CommandSender sender = event.getSender();
        String[] args = event.getArgs();
        String target = args[0];
        TypeBan type;
        // This only records what the argument looks like; whether it is actually looked up by IP
        // also depends on the sender's permission below.
        if (modulePunishment.isIP(target)) {
            type = TypeBan.IP;
        } else {
            type = TypeBan.NAME;
        }

        AsyncDB.dao(factory -> {
            List<PunishmentEntity> bans;
            // An IP-shaped target from a sender without the IP permission falls through to the
            // name lookup, so that string is searched as a player name.
            if (type == TypeBan.IP && sender.hasPermission("klimenko.punish.unban.ip")) {
                bans = factory.getPunishmentDao().findActualByIP(target, PunishmentEntity.PunishmentType.ban);
            } else {
                bans = factory.getPunishmentDao().findActualByName(target, PunishmentEntity.PunishmentType.ban);
            }
            // The limit check comes before the empty check, so a sender at the limit gets the
            // limit message even when the target has no bans; with a limit of 3 and 3 pardons
            // already today, 3 >= 3 refuses, and a limit of 0 refuses every time.
            int count = factory.getPunishmentDao().countPardonsTodayByNameAndType(sender.getName(), PunishmentEntity.PunishmentType.ban);
            int limit = modulePunishment.getUnbanCountLimit(sender);
            if (count >= limit) {
                sender.sendMessage(Locale.getOrDef("вы_исчерпали_лимит_unban",
                        "&cВы не можете разбанивать больше {limit} раз за день.", "{limit}", String.valueOf(limit)));
                return;
            }
            if (bans.isEmpty()) {
                sender.sendMessage(Locale.getOrDef("игрок_не_забанен", "&cУ игрока нет банов для снятия"));
                return;
            }
            // The issuer is looked up by the raw target string, whether it was treated as an IP or
            // a name.
            modulePunishment.isPossible(sender,
                    factory.getPunishmentDao().getPunishBy(target, PunishmentEntity.PunishmentType.ban),
                    possible -> {
                        if (!possible) {
                            sender.sendMessage(Locale.getOrDef("игрок_наказан_игроком_выше", "&cВы не можете применить снять наказание игрока выше вас по рангу"));
                            return;
                        }
                        // Every matching ban gets the same pardoner and timestamp and is saved in
                        // a single update call.
                        bans.forEach(punishmentEntity -> {
                            punishmentEntity.setUndoBy(sender.getName());
                            punishmentEntity.setUndoTime(LocalDateTime.now());
                        });
                        factory.getPunishmentDao().update(bans);
                        sender.sendMessage(Locale.getOrDef("игрок_разбанен", "&cИгрок разбанен"));
                    }
            );
        });
        // The result is returned before the database callback has reported anything.
        return true;
    }

    private enum TypeBan {
        NAME, IP
    }

}
