/* Part of the server stand-in (a Minecraft server is not rebuilt): a receiver of messages, which
 * keeps every message it gets and prints it with its name. */
package ua.braretia.stubs.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

public abstract class StandInSender implements CommandSender {

    private final String name;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    protected StandInSender(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Every message received so far, oldest first. */
    public List<String> getMessages() {
        return messages;
    }
}
