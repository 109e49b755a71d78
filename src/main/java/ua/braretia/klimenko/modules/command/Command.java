package ua.braretia.klimenko.modules.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Команда плагина. Право на неё - klimenko.command.(имя).
 */
public abstract class Command extends org.bukkit.command.Command {

    public Command(String name, String... aliases) {
        super(name, "", "/" + name, new ArrayList<>(Arrays.asList(aliases)));
        setPermission("klimenko.command." + name);
    }

    public abstract boolean execute(CommandEvent event);

    /**
     * Варианты для дополнения по Tab.
     */
    public List<String> tab(CommandEvent event) {
        return Collections.emptyList();
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!testPermission(sender)) {
            return true;
        }
        try {
            return execute(new CommandEvent(sender, args));
        } catch (CommandEvent.CommandError e) {
            // сообщение об ошибке уже отправлено
            return false;
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tab(new CommandEvent(sender, args));
    }
}
