/*
 * Spring-created command "kmodule" that lets a sender list the modules, reload one or disable one,
 * looking modules up through KlimenkoPlugin. Tab completion offers the subcommand names for the
 * first argument and the module names for the second.
 */
package ua.braretia.klimenko.commands;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.command.CommandSender;
import org.springframework.stereotype.Component;

import ua.braretia.common.module.CommonModule;
import ua.braretia.klimenko.KlimenkoPlugin;
import ua.braretia.klimenko.modules.command.Command;
import ua.braretia.klimenko.modules.command.CommandEvent;

@Component
public class CommandModule extends Command {

	private KlimenkoPlugin plugin;
	private List<String> subcommands = Arrays.asList("reload", "list", "disable");
	
	public CommandModule(KlimenkoPlugin plugin) {
		super("kmodule");
		this.plugin = plugin;
	}

	@Override
	public List<String> tab(CommandEvent event) {
		String[] args = event.getArgs();
		
		if(args.length == 1) {
			return subcommands;
		} else if(args.length == 2) {
			return plugin.getModules().stream()
					.map(CommonModule::getName)
					.collect(Collectors.toList());
		}
		return null;
	}

	@Override
	public boolean execute(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();
		
		if(args.length == 0) {
			
			String mess = "§e===========[Module]===========\n";
			mess += "§4/module reload [module] §7- перезагрузить или включить модуль\n";
			mess += "§4/module disable [module] §7- выключить модуль\n";
			mess += "§4/module list §7- список модулей";
			
			sender.sendMessage(mess);
			
			return true;
		} else if(args[0].equals("list")) {
			
			StringBuilder mess = new StringBuilder("§eМодули:\n");
			plugin.getModules().forEach(m -> {
				mess.append("§a").append(" - ").append(m.getName()).append("\n");
			});
			sender.sendMessage(mess.toString());
			
			return true;
		}

		// The argument count is checked before args[1] is read, because both reload and disable
		// need a module name.
		event.checkSizeArguments(2);
		// Uses the exact-then-case-insensitive lookup, so "reload CHAT" still finds a module named
		// "Chat".
		CommonModule module = plugin.getModule(args[1]);
		if(module == null) {
			// On a miss, the message suggests module names that contain the argument, ignoring
			// case. For example, "cha" lists "Chat, Chatlog", and with no such names the list is
			// empty.
			sender.sendMessage("§cМодуль не найден, модули с '"+args[1]+"' в названии: "
					+ plugin.getModules().stream().map(CommonModule::getName)
							.filter(name -> StringUtils.containsIgnoreCase(name, args[1]))
							.collect(Collectors.joining(", ")) + ".");
			return false;
		}
		
		if(args[0].equals("reload")) {
			module.reload();
			module.getLogger().info("Модуль перезагружен.");
			sender.sendMessage("§aМодуль перезагружен.");
			return true;
		} else if(args[0].equals("disable")) {
			module.destroy();
			sender.sendMessage("§aМодуль выключен.");
			
			return true;
		}
		
		// Reached for any first argument other than reload, list or disable, once a valid module
		// name has been given.
		event.errorArgumentNotFound();
		return false;
	}

}
