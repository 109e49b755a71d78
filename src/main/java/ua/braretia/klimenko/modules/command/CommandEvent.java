package ua.braretia.klimenko.modules.command;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ua.braretia.klimenko.modules.locale.Locale;

/**
 * Отправитель и аргументы одной команды. Проверки при ошибке пишут отправителю и
 * прерывают команду через {@link CommandError}.
 */
public class CommandEvent {

    private static final Pattern TIME = Pattern.compile("(\\d+)([smhdсмчд])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern TIME_TEXT = Pattern.compile("(\\d+[smhdсмчд])+", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    private final CommandSender sender;
    private final String[] args;

    public CommandEvent(CommandSender sender, String[] args) {
        this.sender = sender;
        this.args = args;
    }

    public CommandSender getSender() {
        return sender;
    }

    public String[] getArgs() {
        return args;
    }

    /**
     * Отправитель как игрок, null для консоли.
     */
    public Player getPlayer() {
        return sender instanceof Player ? (Player) sender : null;
    }

    public boolean isEmpty() {
        return args.length == 0;
    }

    public void checkSizeArguments(int size) {
        if (args.length < size) {
            error(Locale.getOrDef("команда.мало_аргументов", "&cНедостаточно аргументов."));
        }
    }

    public void errorArgumentNotFound() {
        error(Locale.getOrDef("команда.аргумент_не_найден", "&cНеизвестный аргумент."));
    }

    public void errorPlayerNotFound(String name) {
        error(Locale.getOrDef("команда.игрок_не_найден", "&cИгрок {player} не найден.", "{player}", name));
    }

    /**
     * Время вида 10м, 1д6ч, 10s1m в секундах. Единицы: s/m/h/d и с/м/ч/д.
     */
    public long getTimeSeconds(String text) {
        if (TIME_TEXT.matcher(text).matches()) {
            try {
                long seconds = 0;
                Matcher matcher = TIME.matcher(text);
                while (matcher.find()) {
                    seconds = Math.addExact(seconds, Math.multiplyExact(Long.parseLong(matcher.group(1)), unitSeconds(matcher.group(2))));
                }
                return seconds;
            } catch (ArithmeticException | NumberFormatException ignored) {
            }
        }
        error(Locale.getOrDef("команда.неверное_время", "&cНеверное время '{time}'. Примеры: 10м, 1д6ч, 10s1m", "{time}", text));
        return 0;
    }

    private static long unitSeconds(String unit) {
        switch (unit.toLowerCase()) {
            case "m":
            case "м":
                return 60;
            case "h":
            case "ч":
                return 3600;
            case "d":
            case "д":
                return 86400;
            default:
                return 1;
        }
    }

    /**
     * Аргументы с from до конца через пробел.
     */
    public String getArguments(int from) {
        return getArguments(from, args.length);
    }

    /**
     * Аргументы с from до to (не включая) через пробел.
     */
    public String getArguments(int from, int to) {
        return String.join(" ", Arrays.copyOfRange(args, from, to));
    }

    public void sendOrDef(String key, String def) {
        Locale.sendOrDef(sender, key, def);
    }

    private void error(String message) {
        sender.sendMessage(message);
        throw new CommandError(message);
    }

    /**
     * Прерывает команду; сообщение уже отправлено.
     */
    public static class CommandError extends RuntimeException {

        public CommandError(String message) {
            super(message);
        }
    }
}
