/*
 * Reads the corners of a player's WorldEdit selection from the WorldEdit plugin. The getters
 * return null when the player has nothing selected, and the User overloads pass through the user's
 * Player.
 */
package ua.braretia.klimenko.utils;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.Selection;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import ua.braretia.klimenko.modules.user.User;

/**
 * Получение выделенного через WorldEdit блока
 */
public class WorldEditUtils {

	/**
	 * Looked up once when the class loads, so a WorldEdit plugin that loads later is not picked
	 * up.
	 */
	private static WorldEditPlugin we = (WorldEditPlugin) Bukkit.getPluginManager().getPlugin("WorldEdit");

	/**
	 * Получить меньшую точку выделения
	 */
	@Nullable
	public static Location getMinSelection(Player player) {
		Selection sel = we.getSelection(player);
		if (sel == null) {
			return null;
		}
		return sel.getMinimumPoint();
	}

	/**
	 * Получить большую точку выделения
	 */
	@Nullable
	public static Location getMaxSelection(Player player) {
		Selection sel = we.getSelection(player);
		if (sel == null) {
			return null;
		}
		return sel.getMaximumPoint();
	}

	/**
	 * Получить меньшую точку выделения
	 */
	@Nullable
	public static Location getMinSelection(User user) {
		return getMinSelection(user.getPlayer());
	}

	/**
	 * Получить большую точку выделения
	 */
	@Nullable
	public static Location getMaxSelection(User user) {
		return getMaxSelection(user.getPlayer());
	}

}
