package ua.braretia.klimenko.utils;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.jetbrains.annotations.Nullable;

import ua.braretia.common.utils.MyObject;

/**
 * Класс для работы хранилищем команд.
 */
public class CommandUtils {

	/**
	 * The map is fetched by reflection once, when the class loads, so every method here reads and
	 * writes that same live registry instance.
	 */
	private static final Map<String, Command> knownCommands = (Map) new MyObject(Bukkit.getServer())
			.getField("commandMap")
			.getField("knownCommands")
			.getObject();

	/**
	 * Получить изменяемое представление зарегистрированных команд Bukkit.
	 */
	public static Map<String, Command> getKnownCommands() {
		return knownCommands;
	}

	public static void registerCommand(@NonNull Command command) {
		if (command == null) {
			throw new NullPointerException("command");
		}
		// Removing the old command first also drops its aliases, so aliases the new command no
		// longer declares do not stay bound to the old one.
		unregisterCommand(command.getName());
		knownCommands.put(command.getName(), command);
		for (String alias : command.getAliases()) {
			// An alias equal to an existing key, even the name just put, overwrites that entry.
			knownCommands.put(alias, command);
		}
	}

	/**
	 * Удалить комманду (включая псевдонимы) из реестра команд Bukkit.
	 * @param command комманда для удаления, null - ничего не делает
	 */
	public static void unregisterCommand(@Nullable Command command) {
		if (command != null) {
			// Keys are collected into a list before removal so the map is not changed while its
			// entry set is being streamed.
			knownCommands.entrySet().stream()
					.filter(e -> Objects.equals(e.getValue(), command))
					.map(Map.Entry::getKey)
					.collect(Collectors.toList())
					.forEach(knownCommands::remove);
		}
	}

	/**
	 * Удалить команду из реестра команд Bukkit.
	 * @param commandName имя комманды для удаления
	 */
	public static void unregisterCommand(String commandName) {
		Command command = knownCommands.get(commandName);
		if (command != null) {
			unregisterCommand(command);
		}
	}

	/**
	 * Проверяет комманду на ванильность (зарегистрирована ли комманда движком игры).
	 * @return true - если это ванильная команда, иначе false
	 */
	public static boolean hasVanilla(Command command) {
		// Detection relies only on the class name containing this substring.
		return command.getClass().getName().contains("VanillaCommandWrapper");
	}

}
