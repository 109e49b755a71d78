package ua.braretia.klimenko.utils;

import org.bukkit.Bukkit;

import ua.braretia.klimenko.KlimenkoPlugin;

public class Schedule {

	/**
	 * Выполнить задачу в главном потоке сервера.
	 */
	public static void run(Runnable runnable) {
		Bukkit.getScheduler().runTask(KlimenkoPlugin.getInstance(), runnable);
	}
}
