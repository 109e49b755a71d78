/*
 * Enforces bans, kicks and mutes. It loads per-permission limits and donate levels from config,
 * replaces the server's built-in punishment commands with its own, and refuses logins that match
 * an active ban by name or IP. Active mutes are cached per user under the "mutes" metadata key and
 * used to cancel chat and configured commands. Servers share changes through the Redis channel
 * "punishment.player". Each message is "sessionUUID:name", and on receipt another server drops
 * that user's cached mutes and re-checks bans, kicking the player on the main thread if one is
 * found.
 */
package ua.braretia.klimenko.modules.punishment;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Component;

import redis.clients.jedis.JedisPubSub;

import ua.braretia.common.hibernate.daos.DaoFactory;
import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.modules.database.AsyncDB;
import ua.braretia.common.modules.redis.AsyncRedis;
import ua.braretia.common.modules.redis.ModuleRedis;
import ua.braretia.klimenko.KlimenkoPlugin;
import ua.braretia.klimenko.Module;
import ua.braretia.klimenko.modules.locale.Locale;
import ua.braretia.klimenko.modules.user.User;
import ua.braretia.klimenko.utils.CommandUtils;
import ua.braretia.klimenko.utils.Config;
import ua.braretia.klimenko.utils.PermissionMap;
import ua.braretia.klimenko.utils.PlayerUtils;
import ua.braretia.klimenko.utils.Schedule;
import ua.braretia.klimenko.utils.TimeUtils;

@Component
public class ModulePunishment extends Module {

    /**
     * Maximum ban length in seconds, keyed by permission and filled by loadLimits from
     * "permission:seconds" config entries. The map is built with 0 as its default value.
     */
    private PermissionMap<Integer> limitBanTime = new PermissionMap<>(0);

    private PermissionMap<Integer> limitMuteTime = new PermissionMap<>(0);

    // Лимит банов в сутки
    private PermissionMap<Integer> countBanPunish = new PermissionMap<>(0);

    // Лимит мутов в сутки
    private PermissionMap<Integer> countMutePunish = new PermissionMap<>(0);

    // Лимит кикав в сутки
    private PermissionMap<Integer> countKickPunish = new PermissionMap<>(0);

    //Лимит разбанов
    private PermissionMap<Integer> countUnban = new PermissionMap<>(0);

    //Лимит размутов
    private PermissionMap<Integer> countUnmute = new PermissionMap<>(0);

    // Уровень донатна
    private PermissionMap<Integer> donateLevel = new PermissionMap<>(0);

    /**
     * Lowercased command names without a leading slash, blocked while muted. The list stays empty
     * until onEnable reads the config.
     */
    private List<String> muteCommands = Collections.emptyList();

    private ModuleRedis moduleRedis;
    /**
     * Random for each running instance and sent at the front of every published message, so the
     * subscriber can skip packets this server sent itself.
     */
    private UUID serverSessionUUID = UUID.randomUUID(); // Для отслеживания пакетов от других серверов и себя

    public ModulePunishment(KlimenkoPlugin plugin, ModuleRedis moduleRedis) {
        super(plugin, true);
        this.moduleRedis = moduleRedis;
    }

    /**
     * Jedis subscribe blocks the thread it is called on for as long as the subscription lasts, so
     * the connection taken from AsyncRedis stays in use by this listener.
     */
    @Override
    protected void onFirstEnable() {
        // + По редису
        AsyncRedis.resource(jedis -> jedis.subscribe(new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                // A message splits into exactly two parts only when the player name has no colon.
                // Any other part count is logged and ignored.
                String[] data = message.split(":");
                if (data.length != 2) {
                    getLogger().warning("Ошибка, пришел пакет в неправильном формате: " + message);
                } else {
                    UUID uuid = UUID.fromString(data[0]);
                    if (serverSessionUUID.equals(uuid)) {
                        return; // Это пакет с нашего сервера
                    }
                    String name = data[1];
                    // Only players known to this server are refreshed. A name with no User here is
                    // skipped, since it has no cache to clear and nobody to kick.
                    User user = User.getUser(name);
                    if (user != null) {
                        onUpdatePunishments(user);
                    }
                }
            }
        }, "punishment.player"));
    }

    /**
     * Runs setup in order: config description, listener, mute command list, limits, and then a
     * scheduled swap of commands.
     */
    @Override
    protected void onEnable() {
        Config config = getConfig();
        config.setDescription("Привелегии:\n" +
                "klimenko.command.ban - право для команды /ban\n" +
                "klimenko.command.banip - право для команды /banip\n" +
                "klimenko.command.kick - право для команды /kick\n" +
                "klimenko.command.mute - право для команды /mute\n" +
                "klimenko.command.unban - право для команды /unban\n" +
                "klimenko.command.unmute - право для команды /unmute\n" +
                "\n" +
                "klimenko.punish.silent - право на тихое наказание\n" +
                "klimenko.punish.unban.ip - право разбанивать айпишники\n" +
                "klimenko.punish.mute.time.(time) - ограничение мута по времени, настраивается в конфиге\n" +
                "klimenko.punish.mute.count.(donate) - количество мутов в день, настраивается в конфиге\n" +
                "klimenko.punish.ban.time.(time) - ограничение бана по времени, настраивается в конфиге\n" +
                "klimenko.punish.ban.count.(donate) - количество банов в день, настраивается в конфиге\n" +
                "klimenko.punish.kick.count.(donate) - количество киков в день, настраивается в конфиге\n" +
                "klimenko.punish.donate.(donate) - уровень 'неприкасаемости', игроки с уровнем ниже не смогут его наказать\n" +
                "\n" +
                "Если человек не имеет привелегию для разбана по IP то будет выполняться как для ника\n" +
                "(time) - название времени. Примеры: 1min, 5days   (можно использовать любое понятное название)\n" +
                "(donate) - название доната для которого она сделана. Примеры: fly, vip   (можно использовать любое понятное название)\n" +
                "\n" +
                "mute-commands - команды, которые нельзя будет писать при муте (алиасы писать не нужно, плагин умный)");
        registerListenerThis();
        // Each entry is trimmed, stripped of one leading slash and lowercased, so " /Trade " is
        // stored as "trade" and matches the form checkMuteCommand produces.
        muteCommands = getConfig().getOrSet("mute-commands", Arrays.asList("trade", "factionchat"))
                .stream()
                .map(String::trim)
                .map(s -> StringUtils.removeStart(s, "/"))
                .map(String::toLowerCase)
                .collect(Collectors.toList());
        loadLimits();
        // Регистрация комманд и отключение
        Schedule.run(() -> {
            // Отключим команды существующие.
            for (String commandName : Arrays.asList("banip", "ban-ip", "banlist", "ban", "kick", "mute", "tempban", "unban", "unbanip", "pardon", "pardon-ip")) {
                // The existing commands are removed first so that the module's own CommandBan,
                // CommandKick and the rest can take those names.
                CommandUtils.unregisterCommand(commandName);
            }
            // Регистрация своих команд
            registerCommand(new CommandBan(this));
            registerCommand(new CommandKick(this));
            registerCommand(new CommandMute(this));
            registerCommand(new CommandUnban(this));
            registerCommand(new CommandUnmute(this));
        });
    }

    /**
     * Clearing "mutes" forces the next getMutesSync call to reload from the database, which picks
     * up mutes added or removed elsewhere. Bans are then queried on the database thread by name or
     * current IP. If any are active, the kick is handed to Schedule.run with the built message.
     */
    private void onUpdatePunishments(User user) {
        // Нужно обновить наказания пользователя.
        user.removeMetadata("mutes"); // Удаляем старые данные о мутах
        AsyncDB.dao(factory -> {
            String name = user.getName();
            List<PunishmentEntity> bans = factory.getPunishmentDao().findActualByNameOrIp(name, PlayerUtils.getIp(user.getPlayer()), PunishmentEntity.PunishmentType.ban);
            if(bans.isEmpty()) {
                return;
            }
            // Полученно! Нужно кикнуть!
            String message = buildBanMessage(bans);
            Schedule.run(() -> user.getPlayer().kickPlayer(message));
        });
    }

    /**
     * Publishes "sessionUUID:name". The sending server drops its own packet, so any local change
     * has to be applied by the caller.
     */
    public void sendUpdatePunishmentsOtherServers(String name) {
        AsyncRedis.resource(jedis -> jedis.publish("punishment.player", serverSessionUUID.toString() + ":" + name));
    }

    /**
     * Each map is cleared before it is refilled, so entries removed from config disappear on
     * reload instead of lingering. Every config key comes with a default list of
     * "permission:value" strings.
     */
    private void loadLimits() {
        Config config = getConfig();

        limitMuteTime.clear();
        for (String key : config.getOrSet("mute-limit-time-seconds", Arrays.asList("klimenko.punish.mute.time.1min:60", "klimenko.punish.mute.time.5min:300", "klimenko.punish.mute.time.10min:600", "klimenko.punish.mute.time.20min:1200", "klimenko.punish.mute.time.1hour:3600", "klimenko.punish.mute.time.unlimited:99999999"))) {
            initLimits(limitMuteTime, key);
        }

        limitBanTime.clear();
        for (String key : config.getOrSet("ban-limit-time-seconds", Arrays.asList("klimenko.punish.ban.time.1min:60", "klimenko.punish.ban.time.5min:300", "klimenko.punish.ban.time.10min:600", "klimenko.punish.ban.time.20min:1200", "klimenko.punish.ban.time.1hour:3600", "klimenko.punish.ban.time.unlimited:99999999"))) {
            initLimits(limitBanTime, key);
        }

        // Лимиты наказаний
        countBanPunish.clear();
        for (String key : config.getOrSet("ban-limit-count", Arrays.asList("klimenko.punish.ban.count.fly:1", "klimenko.punish.ban.count.vip:10", "klimenko.punish.ban.count.developer:999999"))) {
            initLimits(countBanPunish, key);
        }

        countMutePunish.clear();
        for (String key : config.getOrSet("mute-limit-count", Arrays.asList("klimenko.punish.mute.count.fly:9", "klimenko.punish.mute.count.vip:10", "klimenko.punish.mute.count.developer:999999"))) {
            initLimits(countMutePunish, key);
        }

        countKickPunish.clear();
        for (String key : config.getOrSet("kick-limit-count", Arrays.asList("klimenko.punish.kick.count.fly:6", "klimenko.punish.kick.count.vip:10", "klimenko.punish.kick.count.developer:999999"))) {
            initLimits(countKickPunish, key);
        }

        countUnban.clear();
        for (String key : config.getOrSet("unban-limit-count", Arrays.asList("klimenko.punish.unban.count.fly:1", "klimenko.punish.unban.count.vip:10", "klimenko.punish.unban.count.developer:999999"))) {
            initLimits(countUnban, key);
        }

        countUnmute.clear();
        for (String key : config.getOrSet("unmute-limit-count", Arrays.asList("klimenko.punish.unmute.count.fly:1", "klimenko.punish.unmute.count.vip:10", "klimenko.punish.unmute.count.developer:999999"))) {
            initLimits(countUnmute, key);
        }

        // Уровни донатки
        donateLevel.clear();
        for (String key : config.getOrSet("donate-levels", Arrays.asList("klimenko.punish.donate.fly:1", "klimenko.punish.donate.vip:2", "klimenko.punish.donate.developer:999999"))) {
            initLimits(donateLevel, key);
        }
    }

    /**
     * Splits "permission:value" on colons and uses only the first two parts. For example,
     * "klimenko.punish.mute.time.5min:300" stores 300 under "klimenko.punish.mute.time.5min". A
     * missing colon or a non-numeric value throws, and the exception is caught, so the bad entry
     * is logged and skipped while loading continues.
     */
    private void initLimits(PermissionMap<Integer> map, String key) {
        try {
            String[] data = key.split(":");
            map.put(data[0], Integer.parseInt(data[1]));
        } catch (Exception e) {
            getLogger().severeLoadParameter(key);
            e.printStackTrace();
        }
    }

    /**
     * Reports through the consumer rather than a return value because the target's level is looked
     * up by name through a callback. Non-player senders are always allowed. Players may never
     * target "CONSOLE" and may always target themselves. Otherwise the sender's level must be
     * strictly higher: admin level 2 against target level 1 gives true, and 2 against 2 gives
     * false.
     */
    public void isPossible(CommandSender admin, String name, Consumer<Boolean> consumer) {
        if (!(admin instanceof Player)) {
            consumer.accept(true);
            return;
        }
        if (name.equals("CONSOLE")) {
            consumer.accept(false);
            return;
        }
        if (admin.getName().equals(name)) {
            consumer.accept(true);
            return;
        }
        int admin_lvl = getDonateLevel(admin);
        getDonateLevel(name, player_lvl -> consumer.accept(admin_lvl > player_lvl));
    }

    public void getDonateLevel(String name, Consumer<Integer> consumer) {
        donateLevel.get(name, consumer);
    }

    /**
     * Non-players get Integer.MAX_VALUE, so the console outranks every level in isPossible.
     */
    public int getDonateLevel(CommandSender sender) {
        if (!(sender instanceof Player)) {
            return Integer.MAX_VALUE;
        }
        return donateLevel.get((Player) sender);
    }

    public int getBanTimeLimit(CommandSender sender) {
        return getLimit(sender, limitBanTime);
    }

    public int getMuteTimeLimit(CommandSender sender) {
        return getLimit(sender, limitMuteTime);
    }

    public int getBanCountLimit(CommandSender sender) {
        return getLimit(sender, countBanPunish);
    }

    public int getMuteCountLimit(CommandSender sender) {
        return getLimit(sender, countMutePunish);
    }

    public int getKickCountLimit(CommandSender sender) {
        return getLimit(sender, countKickPunish);
    }

    public int getUnbanCountLimit(CommandSender sender) {
        return getLimit(sender, countUnban);
    }

    public int getUnmuteCountLimit(CommandSender sender) {
        return getLimit(sender, countUnmute);
    }

    /**
     * Shared by all limit getters. Non-players get Integer.MAX_VALUE, meaning no limit, while
     * players are looked up in the given map by their permissions.
     */
    private int getLimit(CommandSender sender, PermissionMap<Integer> limit) {
        if (!(sender instanceof Player)) {
            return Integer.MAX_VALUE;
        }
        return limit.get((Player) sender);
    }

    /**
     * The flag is only recognised as the last argument, in any letter case. args must hold at
     * least one element.
     */
    public boolean isSilent(String[] args) {
        return args[args.length - 1].equalsIgnoreCase("-s");
    }

    boolean isIP(String s) {
        return Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")
                .matcher(s).matches();
    }

    /**
     * Kicks every online player whose address equals ip. Bukkit's player API has to be used on the
     * main thread, so the loop runs immediately there and is otherwise scheduled as a task for the
     * next tick.
     */
    void kickIP(String ip, String msg) {
        Runnable runnable = () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (ip.equals(PlayerUtils.getIp(player)))
                    player.kickPlayer(msg);
            }
        };
        if (Bukkit.isPrimaryThread())
            runnable.run();
        else
            Bukkit.getScheduler().runTask(getPlugin(), runnable);
    }

    /**
     * AsyncPlayerPreLoginEvent fires off the main thread, so the database is queried synchronously
     * here without stalling the server. A single active ban on either the name or the connecting
     * IP is enough to refuse the login.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerConnect(AsyncPlayerPreLoginEvent event) {
        DaoFactory factory = AsyncDB.getDaoFactory();
        String name = event.getName();
        String ip = event.getAddress().getHostAddress();

        List<PunishmentEntity> bans = factory.getPunishmentDao().findActualByNameOrIp(name, ip, PunishmentEntity.PunishmentType.ban);
        if (bans.isEmpty())
            return;

        String message = buildBanMessage(bans);
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, message);
    }

    /**
     * Each ban is rendered with the by-name template when getName is non-null, and with the by-IP
     * template otherwise. The rendered bans are joined with newlines and substituted for
     * {ban.list} in the outer template. The time left is the seconds from now to getEnd, so an end
     * 90 seconds away is passed to formatDateDiff as 90.
     */
    public String buildBanMessage(List<PunishmentEntity> bans) {
        return Locale.getOrDef("сообщение_о_бане_при_входе", "{ban.list}\n \n&cКупить разбан - &ashop.example", "{ban.list}", bans.stream()
                .map(punishmentEntity -> punishmentEntity.getName() != null
                        ? Locale.getOrDef("вы_забанены_по_нику", "&cВы забанены по нику\nВас забанил {admin}\nПричина\n{reason}\nОсталось: {expire}",
                            "{admin}", punishmentEntity.getPunishBy(),
                            "{reason}", punishmentEntity.getReason(),
                            "{expire}", TimeUtils.formatDateDiff(Duration.between(LocalDateTime.now(), punishmentEntity.getEnd()).getSeconds()))
                        : Locale.getOrDef("вы_забанены_по_ip", "&cВы забанены по IP\nВас забанил {admin}\nПричина\n{reason}\nОсталось: {expire}",
                            "{admin}", punishmentEntity.getPunishBy(),
                            "{reason}", punishmentEntity.getReason(),
                            "{expire}", TimeUtils.formatDateDiff(Duration.between(LocalDateTime.now(), punishmentEntity.getEnd()).getSeconds()))
                )
                .collect(Collectors.joining("\n")));
    }

    // Мут по базе
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // Registered at LOWEST priority so the cancel happens before later listeners run. This
        // event normally fires off the main thread, so a cache miss in getMutesSync queries the
        // database there.
        List<PunishmentEntity> mutes = getMutesSync(event.getPlayer());

        if (mutes.isEmpty()) {
            return;
        }

        event.setCancelled(true);
        sendMessageMutes(mutes, event.getPlayer());
    }

    private void sendMessageMutes(List<PunishmentEntity> mutes, Player player) {
        // The order of the list is whatever the database query or the cached copy returned.
        PunishmentEntity mute = mutes.get(0); // Выводим только первый мут.
        player.sendMessage(Locale.getOrDef("вы_замучены", "&cВас замутил {admin}, до конца осталось {time}.",
                "{admin}", mute.getPunishBy(),
                "{time}", TimeUtils.formatDateDiff(ChronoUnit.SECONDS.between(LocalDateTime.now(), mute.getEnd()))));
    }

    /**
     * Splits on a single literal space. Repeated spaces yield empty tokens, and a message made
     * only of spaces yields no tokens.
     */
    private static final Pattern PATTERN_ON_SPACE = Pattern.compile(" ", Pattern.LITERAL);

    /**
     * Preloads the mute cache on the database thread when a player joins, so later command checks
     * on the main thread find "mutes" already cached.
     */
    @EventHandler
    public void on(PlayerJoinEvent event) {
        AsyncDB.dao(factory -> getMutesSync(event.getPlayer()));
    }

    // Мут команды
    @EventHandler
    private void on(PlayerCommandPreprocessEvent event) {
        // Command preprocessing runs on the main thread, so a cache miss is only filled
        // asynchronously. The command that triggers the load is not checked against mutes.
        User user = User.getUser(event.getPlayer());
        if(!user.hasMetadata("mutes")) {
            // Не прогружены муты!
            AsyncDB.dao(factory -> getMutesSync(event.getPlayer()));
        } else {
            // "mutes" is known to be cached on this branch, so this call only prunes expired
            // entries and makes no database query.
            List<PunishmentEntity> mutes = getMutesSync(event.getPlayer());
            if (mutes.isEmpty()) {
                return;
            }
            if (checkMuteCommand(event.getMessage())) {
                event.setCancelled(true);
                sendMessageMutes(mutes, event.getPlayer());
            }
        }
    }

    /**
     * Resolves the typed name through the server's command map so that an alias is caught. "/TRADE
     * hi" becomes "trade", and if a known command is found its canonical name and lowercased
     * aliases are compared against muteCommands. An unknown name is compared as typed.
     */
    private boolean checkMuteCommand(String message) {
        String[] args = PATTERN_ON_SPACE.split(message);
        if (args.length == 0) {
            return false;
        }
        String commandName = StringUtils.removeStart(args[0], "/").toLowerCase().trim();
        Command command = Bukkit.getCommandMap().getKnownCommands().get(commandName);
        final String resultName = command == null ? commandName : command.getName();
        final List<String> aliasesLower = command == null ? Collections.emptyList() : command.getAliases().stream().map(String::toLowerCase).collect(Collectors.toList());
        for (String muteCommand : muteCommands) {
            if (resultName.equals(muteCommand) || aliasesLower.contains(muteCommand)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This replaces the cached list with a copy that getMutesSync can prune in place from any
     * thread.
     */
    public void setMute(Player player, List<PunishmentEntity> mutes) {
        // Overwrites whatever getMutesSync cached, so later chat and command checks use these
        // entries without a database query.
        User.getUser(player).setMetadata("mutes", new CopyOnWriteArrayList<>(mutes));
    }

    /**
     * On a cache miss this queries the database on the calling thread, so callers on the main
     * thread should only reach it when "mutes" is already cached. The result is wrapped in a
     * CopyOnWriteArrayList because removeIf below prunes the cached list in place, and the chat,
     * main and SQL threads may do so at once. Expired mutes are dropped on every call.
     */
    public List<PunishmentEntity> getMutesSync(Player player) {
        User user = User.getUser(player);
        List<PunishmentEntity> mutes = user.getMetadata("mutes", () -> {
            DaoFactory factory = AsyncDB.getDaoFactory();

            String name = player.getName();
            return new CopyOnWriteArrayList<>(factory.getPunishmentDao().findActualByName(name, PunishmentEntity.PunishmentType.mute));
        });
        // Удаляем все устаревшие муты.
        mutes.removeIf(punishmentEntity -> punishmentEntity.getEnd().isBefore(LocalDateTime.now()));
        return mutes;
    }

    /**
     * Only bans and mutes have a time limit. Every other type returns 0.
     */
    public int getPunishTimeLimit(PunishmentEntity.PunishmentType type, CommandSender sender){
        if(type.equals(PunishmentEntity.PunishmentType.ban)) {
            return getBanTimeLimit(sender);
        }
        if(type.equals(PunishmentEntity.PunishmentType.mute)) {
            return getMuteTimeLimit(sender);
        }
        return 0;
    }

    /**
     * Covers ban, mute and kick daily counts. Any other type returns 0, so the unban and unmute
     * counts are only reachable through their own getters.
     */
    public int getPunishCountLimit(PunishmentEntity.PunishmentType type, CommandSender sender){
        switch (type){
            case ban: return getBanCountLimit(sender);
            case mute: return getMuteCountLimit(sender);
            case kick: return getKickCountLimit(sender);
            default: return 0;
        }
    }
}
