/*
 * Shared flow for punishment commands. execute reads the target, runs the subclass checks hook and
 * then an asynchronous rank check. In its callback it checks the duration and the sender's time
 * limit and builds the reason. It then moves to a database task that checks for an existing
 * punishment and the daily count limit and saves a new record. Only after the save does it pass
 * control through Schedule.run to the subclass punish method. Subclasses supply messages and flags
 * through the constructor.
 */
package ua.braretia.klimenko.modules.punishment;

import java.time.LocalDateTime;

import org.bukkit.command.CommandSender;

import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.modules.database.AsyncDB;
import ua.braretia.klimenko.modules.command.Command;
import ua.braretia.klimenko.modules.command.CommandEvent;
import ua.braretia.klimenko.modules.locale.Locale;
import ua.braretia.klimenko.utils.Schedule;
import ua.braretia.klimenko.utils.TimeUtils;

public abstract class CommandPunishmentAbstract extends Command {

    private Locale helpCommand;
    private Locale limitPunishCount;
    protected ModulePunishment modulePunishment;
    private boolean isTimePunishment;
    private PunishmentEntity.PunishmentType type;
    private Locale игрокУжеНаказан;
    private boolean checkIsNowPunish;

    public CommandPunishmentAbstract(String name, Locale helpCommand, Locale limitPunishCount, ModulePunishment modulePunishment, boolean isTimePunishment, PunishmentEntity.PunishmentType type, Locale игрокУжеНаказан, boolean checkIsNowPunish, String... alises) {
        super(name, alises);
        this.helpCommand = helpCommand;
        this.limitPunishCount = limitPunishCount;
        this.modulePunishment = modulePunishment;
        this.isTimePunishment = isTimePunishment;
        this.type = type;
        this.игрокУжеНаказан = игрокУжеНаказан;
        this.checkIsNowPunish = checkIsNowPunish;
    }

    /**
     * Returns true once the command has been accepted; every later rejection comes inside
     * callbacks and is reported to the sender by message.
     */
    @Override
    public boolean execute(CommandEvent event) {
        if (event.isEmpty()) {
            helpCommand.send(event.getSender());
            return true;
        }

        // Requires a target argument before args[0] is read.
        event.checkSizeArguments(1);

        CommandSender sender = event.getSender();
        String[] args = event.getArgs();
        String target = args[0];

        if (!checks(event, target)) {
            return false;
        }

        // The rest of the flow runs in this callback, which receives whether the sender may punish
        // the target.
        modulePunishment.isPossible(sender, target, possible -> {
            if (!possible) {
                sender.sendMessage(Locale.getOrDef("вы_не_можете_наказывать_выше_себя", "&6&lВы можете применить эту команду только к игроку ниже вас по рангу"));
                return;
            }

            long timeSeconds = 0;

            if (isTimePunishment) {
                event.checkSizeArguments(2);
                try {
                    timeSeconds = event.getTimeSeconds(args[1]);
                } catch (Exception e) {
                    return;
                }

                // Zero or negative durations are rejected before the limit check.
                if (timeSeconds <= 0) {
                    sender.sendMessage(Locale.getOrDef("некорректное_время", "&6&lПожалуйста укажите время корректно"));
                    return;
                }

                int punishTimeLimit = modulePunishment.getPunishTimeLimit(type, sender);
                // Both values are in seconds: with a limit of 3600, "2h" gives 7200 and is
                // refused, and the limit is shown formatted.
                if (timeSeconds > punishTimeLimit) {
                    sender.sendMessage(Locale.getOrDef("вы_вышли_за_лимит", "&6&lВаш лимит: {limit}", "{limit}", TimeUtils.formatDateDiff(punishTimeLimit)));
                    return;
                }
            }

            // The reason starts after the target, and also after the time for timed commands: in
            // "/ban Steve 1h grief" it starts at index 2.
            int startArgReason = isTimePunishment ? 2 : 1;
            boolean isSilent = false;

            // The silent flag counts only with the permission; without it the flag text stays in
            // the reason.
            if (modulePunishment.isSilent(args) && sender.hasPermission("klimenko.punish.silent")) {
                isSilent = true;
            }

            String reason = Locale.getOrDef("стандартная_причина_наказания", "Не будь какашкой");

            if (args.length > startArgReason) {
                if (isSilent) {
                    // For a silent command with only the flag after the target and time, the
                    // default reason is kept; otherwise every "-s" substring is removed from the
                    // joined reason.
                    if (args.length > startArgReason + 1) {
                        reason = event.getArguments(startArgReason, args.length).replace("-s", "");
                    }
                } else {
                    reason = event.getArguments(startArgReason);
                }
            }

            // Effectively final copies so that the nested lambdas can capture them.
            String finalReason = reason;
            long finalTimeSeconds = timeSeconds;
            boolean finalIsSilent = isSilent;

            AsyncDB.dao(factory -> {
                if (checkIsNowPunish && factory.getPunishmentDao().isPunished(target, type)) {
                    игрокУжеНаказан.send(sender);
                    return;
                }

                int count = factory.getPunishmentDao().countPunishmentsTodayByNameAndType(sender.getName(), type);
                int limit = modulePunishment.getPunishCountLimit(type, sender);
                // The count covers records of this type the sender issued today: with a limit of 5
                // and 5 already issued, the sixth is refused.
                if (count >= limit) {
                    limitPunishCount.send(sender, "{limit}", String.valueOf(limit));
                    return;
                }

                // The expiry is now plus the duration; for untimed commands the duration is 0, so
                // the expiry is effectively the issue time.
                PunishmentEntity entity = new PunishmentEntity(target, null, sender.getName(), null, type, finalReason, LocalDateTime.now(), LocalDateTime.now().plusSeconds(finalTimeSeconds));
                factory.getPunishmentDao().save(entity);

                // punish runs only after the save, so subclasses get the stored record.
                Schedule.run(() -> punish(finalReason, event, finalIsSilent, target, finalTimeSeconds, entity));
            });
        });

        return true;
    }

    /**
     * The default accepts every target; subclasses override it to reject a target before any rank
     * or database work.
     */
    protected boolean checks(CommandEvent event, String target) {
        return true;
    }

    public abstract void punish(String reason, CommandEvent event, boolean isSilent, String target, long timeSeconds, PunishmentEntity entity);
}
