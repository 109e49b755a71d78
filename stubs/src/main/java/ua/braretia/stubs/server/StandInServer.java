/* The server stand-in (a Minecraft server is not rebuilt): it does the host's part and no more. It
 * loads a plug-in jar the way a server does, runs scheduled tasks on its main thread, dispatches
 * commands, lets players join, chat and quit, and reads console lines from standard input. */
package ua.braretia.stubs.server;

import com.comphenix.protocol.ProtocolLibrary;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandMap;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private static StandInServer instance;

    private final Logger logger = Logger.getLogger("Minecraft");
    /** Reached by reflection, as on a real server: commandMap.knownCommands. */
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final List<Player> onlinePlayers = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPlayer> knownPlayers = new ConcurrentHashMap<>();
    private final AtomicInteger lastPlayerId = new AtomicInteger();
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final Thread mainThread = new Thread(this::runMainLoop, "Server thread");
    private final File workDir;
    private final StandInSender console = new Console();
    private volatile boolean running = true;

    /** Starts a server whose plug-in folders lie under workDir. */
    public StandInServer(File workDir) throws Exception {
        this.workDir = workDir;
        instance = this;
        Bukkit.setServer(this);
        setUpLogging();
        setUpProtocolManager();
        WorldEditPlugin worldEdit = new WorldEditPlugin();
        worldEdit.init(new PluginDescriptionFile("WorldEdit", "6", WorldEditPlugin.class.getName()), new File(workDir, "plugins/WorldEdit"));
        plugins.put("WorldEdit", worldEdit);
        mainThread.start();
    }

    public static StandInServer getInstance() {
        return instance;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Usage: java -cp <stubs and libs> " + StandInServer.class.getName() + " <plug-in jar>");
            return;
        }
        StandInServer server = new StandInServer(new File("."));
        server.loadPlugin(new File(args[0]));
        Thread reader = new Thread(() -> server.readConsole(System.in), "Console reader");
        reader.setDaemon(true);
        reader.start();
        server.stopped.await();
        System.exit(0);
    }

    private void readConsole(InputStream in) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank()) {
                    command(line.trim());
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Console reader failed", e);
        }
        shutdown();
    }

    /** Loads the plug-in in this jar (or classes folder) as a server does and enables it. */
    public Plugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), (String) yml.get("main"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(workDir, "plugins/" + description.getName()));
        plugins.put(description.getName(), plugin);
        callSync(() -> {
            logger.info("Enabling " + description.getName() + " v" + description.getVersion());
            plugin.onEnable();
        });
        return plugin;
    }

    /**
     * One console line: join, perm, chat, quit and stop are the server's own; any other line is a
     * command dispatched as the console.
     */
    public void command(String line) {
        String[] parts = line.split(" +");
        try {
            switch (parts[0]) {
                case "join":
                    join(parts[1], parts.length > 2 ? parts[2] : "127.0.0.1", Arrays.copyOfRange(parts, Math.min(3, parts.length), parts.length));
                    break;
                case "perm":
                    getKnownPlayer(parts[1]).addPermission(parts[2]);
                    break;
                case "chat":
                    chat(parts[1], line.split(" +", 3)[2]);
                    break;
                case "quit":
                    quit(getPlayer(parts[1]));
                    break;
                case "stop":
                    shutdown();
                    break;
                default:
                    dispatch(console, line.startsWith("/") ? line.substring(1) : line);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not run '" + line + "'", e);
        }
    }

    /**
     * The pre-login event on another thread (a refusal kicks), then login; then the player is
     * online and the join event fires. Returns the player, or null when refused.
     */
    public StandInPlayer join(String name, String ip, String... permissions) throws Exception {
        StandInPlayer player = knownPlayers.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(this, lastPlayerId.incrementAndGet(), name));
        Arrays.stream(permissions).forEach(player::addPermission);
        player.setAddress(new InetSocketAddress(InetAddress.getByName(ip), 25565));
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, player.getAddress().getAddress());
        runOnOtherThread(() -> callEvent(preLogin));
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            player.kickPlayer(preLogin.getKickMessage());
            return null;
        }
        callSync(() -> {
            callEvent(new PlayerLoginEvent(player));
            onlinePlayers.add(player);
            logger.info(name + " joined the game");
            callEvent(new PlayerJoinEvent(player));
        });
        return player;
    }

    /** A text starting with '/' is a command of the player; any other text is chat. */
    public void chat(String name, String text) throws Exception {
        StandInPlayer player = getPlayer(name);
        if (player == null) {
            console.sendMessage(name + " is not online.");
            return;
        }
        if (text.startsWith("/")) {
            callSync(() -> {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
                callEvent(event);
                if (!event.isCancelled()) {
                    dispatch(player, text.substring(1));
                }
            });
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        runOnOtherThread(() -> callEvent(event));
        if (!event.isCancelled()) {
            // Built from the original text; a real server formats the event's message with its
            // format, so listeners' changes show, and sends it only to the event's recipients.
            String shown = "<" + name + "> " + text;
            logger.info(shown);
            onlinePlayers.forEach(online -> online.sendMessage(shown));
        }
    }

    public void quit(Player player) {
        // Fires no PlayerQuitEvent, which a real server does when a player leaves.
        if (onlinePlayers.remove(player)) {
            logger.info(player.getName() + " left the game");
        }
    }

    private void dispatch(StandInSender sender, String commandLine) throws Exception {
        callSync(() -> {
            if (!commandMap.dispatch(sender, commandLine)) {
                sender.sendMessage("Unknown command.");
            }
        });
    }

    /** The online player of this name, or null. */
    public StandInPlayer getPlayer(String name) {
        // Exact name, ignoring case; Bukkit's getPlayer(String) also falls back to the closest
        // online name that starts with it.
        return (StandInPlayer) onlinePlayers.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A player who has ever joined, by name, or null. */
    public StandInPlayer getKnownPlayer(String name) {
        return knownPlayers.get(name.toLowerCase());
    }

    /** A player who has ever joined, by id, or null. */
    public StandInPlayer getKnownPlayer(int id) {
        return knownPlayers.values().stream().filter(p -> p.getId() == id).findFirst().orElse(null);
    }

    public StandInSender getConsole() {
        return console;
    }

    /** Runs the task on the main thread and waits for it; what it throws is thrown here. */
    public void callSync(ThrowingRunnable task) throws Exception {
        if (isPrimaryThread()) {
            task.run();
            return;
        }
        FutureTask<Void> future = new FutureTask<>(() -> {
            task.run();
            return null;
        });
        tasks.add(future);
        future.get();
    }

    private void runOnOtherThread(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task, "Async task");
        thread.start();
        thread.join();
    }

    private void runMainLoop() {
        while (running) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Task failed", e);
            }
        }
    }

    // Server

    @Override
    public List<Player> getOnlinePlayers() {
        // The live list, open to changes by callers; Bukkit's is an unmodifiable view.
        return onlinePlayers;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Disables every plug-in on the main thread and stops the server. */
    @Override
    public void shutdown() {
        if (!running) {
            return;
        }
        Runnable stop = () -> {
            logger.info("Stopping the server");
            // Only onDisable runs; a real server also cancels the plug-in's tasks and unregisters
            // its listeners when disabling it.
            plugins.values().forEach(Plugin::onDisable);
            running = false;
            stopped.countDown();
        };
        if (isPrimaryThread()) {
            stop.run();
        } else {
            tasks.add(stop);
        }
    }

    // PluginManager

    /** Registers the listener's @EventHandler methods, private ones too, each with its event's HandlerList. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new HashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.getParameterCount() != 1) {
                continue;
            }
            try {
                Method getHandlerList = method.getParameterTypes()[0].getMethod("getHandlerList");
                ((HandlerList) getHandlerList.invoke(null)).register(
                        new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No HandlerList for " + method, e);
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // No check of the event's async flag; Bukkit throws IllegalStateException when an
        // asynchronous event is fired on the main thread or a synchronous one off it.
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            try {
                listener.callEvent(event);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + listener.getPlugin().getName(), e);
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    // BukkitScheduler

    @Override
    public void runTask(Plugin plugin, Runnable task) {
        // The plugin is ignored, so the task runs even for a disabled plug-in, where Bukkit would
        // throw IllegalPluginAccessException; no BukkitTask is returned.
        tasks.add(task);
    }

    // set-up

    private void setUpLogging() {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord record) {
                StringWriter text = new StringWriter();
                text.append('[').append(record.getLevel().getName()).append("] ").append(formatMessage(record)).append('\n');
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(new PrintWriter(text));
                }
                return text.toString();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });
    }

    /** The ProtocolLib plug-in needs a real server: ProtocolLibrary gets the stand-in's manager. */
    private void setUpProtocolManager() throws ReflectiveOperationException {
        Field field = ProtocolLibrary.class.getDeclaredField("manager");
        field.setAccessible(true);
        field.set(null, new StandInProtocolManager());
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    private static class Console extends StandInSender implements ConsoleCommandSender {

        Console() {
            super("CONSOLE");
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    }
}
