package ua.braretia.klimenko.utils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

import ua.braretia.klimenko.modules.locale.Locale;
import ua.braretia.klimenko.modules.user.User;

/**
 * Утилиты для игроков
 */
public class PlayerUtils {

	/**
	 * Получить направление в которое вы смотрите
	 */
	public static BlockFace getDirectionFace(Player player) {
		Location loc = player.getLocation();
		float pitch = loc.getPitch();
		// A pitch steeper than 45 degrees either way wins over the horizontal direction.
		if (pitch > 45) {
			return BlockFace.DOWN;
		}
		if (pitch < -45) {
			return BlockFace.UP;
		}

		// Shifts a negative yaw into 0..360, e.g. -90 becomes 270.
		float yaw = loc.getYaw() < 0 ? loc.getYaw() + 360 : loc.getYaw();
		return LocationUtils.getDirectionFace(yaw);
	}

	/**
	 * Отправляет сообщение из локали игроку. Повторно сообщение с тем же ключом
	 * можно будет отправить только спустя 2 секунды.
	 */
	public static void sendMessageDenyKey(Player player, String key, String... replaced) {
		sendMessageDenyKey(User.getUser(player), key, replaced);
	}

	/**
	 * Отправляет сообщение из локали игроку. Повторно сообщение с тем же ключом
	 * можно будет отправить только спустя 2 секунды.
	 */
	public static void sendMessageDenyKey(User user, String key, String... replaced) {
		sendDeny0(user, key, () -> user.sendMessage(Locale.get(key, replaced)));
	}

	public static void sendMessageDenyKeyOrDef(User user, String key, String def, String... replaced) {
		sendDeny0(user, key, () -> user.sendOrDef(key, def, replaced));
	}

	public static void sendMessageDenyKeyOrDef(User user, String key, String def) {
		sendDeny0(user, key, () -> user.sendOrDef(key, def));
	}

	private static void sendDeny0(User user, String key, Runnable send) {
		// Per-user map of message key to last send time, kept in user metadata.
		Map<String, Long> delay = user.getMetadata("deny_messages", HashMap::new);

		Long last = delay.get(key);
		long current = System.currentTimeMillis();

		// Sends only after strictly more than 2000 ms. The time is stored only on a send, so
		// blocked attempts do not extend the wait.
		if (last == null || current - last > 2000) {
			send.run();
			delay.put(key, current);
		}
	}

	public static String getIp(Player player) {
		return player.getAddress().getAddress().getHostAddress();
	}

}
