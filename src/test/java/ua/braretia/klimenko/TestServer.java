/*
 * Starts one plug-in on a server in target/test-server that all test classes share, from a static
 * initializer that runs once. The initializer wipes the directory and writes the database and
 * Redis configs plus three legacy files that start-up must delete. It then hooks the "Minecraft"
 * logger into LOG, loads the plug-in and waits until the unmute command is registered. The rest
 * are helpers the tests call: file read and write under DATA, unique player names, join, chat and
 * console input, the punishment DAO, and polling waits. The database and Redis keep data between
 * runs, which is why names carry a per-run suffix.
 */
package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;

import ua.braretia.common.hibernate.daos.PunishmentDao;
import ua.braretia.common.hibernate.entities.PunishmentEntity;
import ua.braretia.common.hibernate.entities.PunishmentEntity.PunishmentType;
import ua.braretia.common.modules.database.AsyncDB;
import ua.braretia.stubs.server.StandInPlayer;
import ua.braretia.stubs.server.StandInSender;
import ua.braretia.stubs.server.StandInServer;

/**
 * One server stand-in for all tests, in target/test-server, with the plug-in of target/classes, the
 * local MariaDB and the local Redis on port 6379 without a password.
 */
public final class TestServer {

    public static final File DATA = new File("target/test-server/plugins/KlimenkoPlugin");
    /**
     * A copy-on-write list because the log handler adds lines from server threads while tests
     * stream over the list.
     */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();
    public static final StandInServer SERVER;
    public static final KlimenkoPlugin PLUGIN;
    /**
     * The remainder is below 46656, which is 36 cubed, so RUN is at most three base-36 characters
     * taken from the current time.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis() % 46656, 36);
    private static final AtomicInteger NAMES = new AtomicInteger();

    static {
        try {
            // Removes all of target/test-server, so every run starts from empty files.
            FileUtils.deleteDirectory(DATA.getParentFile().getParentFile());
            write("database.yml", "url: jdbc:mysql://127.0.0.1:3306/test\nuser: root\npass: ''\ndriver: com.mysql.jdbc.Driver\n");
            write("redis.yml", "ip: 127.0.0.1\nport: 6379\npass: ''\n");
            for (String legacy : List.of("authme-fix.yml", "config.yml", "mysql.yml")) {
                write(legacy, "old: true\n");
            }
            SERVER = new StandInServer(DATA.getParentFile().getParentFile());
            // the handler runs on the server's threads, which must not wait for this class to load
            List<String> log = LOG;
            Logger.getLogger("Minecraft").addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    // Stored as "LEVEL message"; LifecycleTest relies on the message ending in "]
                    // text".
                    log.add(record.getLevel() + " " + record.getMessage());
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            PLUGIN = (KlimenkoPlugin) SERVER.loadPlugin(new File("target/classes"));
            // Tests start only after unmute is in the command map.
            await(() -> Bukkit.getCommandMap().getKnownCommands().containsKey("unmute"));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestServer() {
    }

    public static void write(String file, String text) throws Exception {
        FileUtils.writeStringToFile(new File(DATA, file), text, StandardCharsets.UTF_8);
    }

    public static String read(String file) throws Exception {
        return FileUtils.readFileToString(new File(DATA, file), StandardCharsets.UTF_8);
    }

    /** A player name not used before in this run or the last ones. */
    public static String name(String prefix) {
        // For example, the third call, name("Mute"), gives "Mute3_" followed by RUN; the counter
        // keeps names unique within a run and RUN across runs.
        return prefix + NAMES.incrementAndGet() + "_" + RUN;
    }

    public static StandInPlayer join(String name, String... permissions) throws Exception {
        return SERVER.join(name, "127.0.0.1", permissions);
    }

    public static void console(String line) {
        SERVER.command(line);
    }

    public static void chat(String name, String text) throws Exception {
        SERVER.chat(name, text);
    }

    public static PunishmentDao dao() {
        return AsyncDB.getDaoFactory().getPunishmentDao();
    }

    /** Saves a punishment from now for an hour, as another server or an earlier command would. */
    public static void punishInDatabase(String name, String ip, String by, PunishmentType type) {
        // The punishment has no IP, a null fourth argument and the reason "elsewhere", and it runs
        // from now for one hour.
        dao().save(new PunishmentEntity(name, ip, by, null, type, "elsewhere", LocalDateTime.now(), LocalDateTime.now().plusHours(1)));
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 checks 50 ms apart give the 10 seconds named in the failure.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in 10 s");
    }

    /** Waits for a message that contains the text and returns it. */
    public static String await(StandInSender receiver, String text) throws InterruptedException {
        await(() -> receiver.getMessages().stream().anyMatch(m -> m.contains(text)));
        // Earlier messages may also match, so the last match is returned.
        return receiver.getMessages().stream().filter(m -> m.contains(text)).reduce((a, b) -> b).get();
    }

    /** Waits until the main thread has run everything scheduled so far. */
    public static void sync() throws Exception {
        SERVER.callSync(() -> {
        });
    }
}
