/*
 * Maps permission nodes to values and picks the value for a player. Because put prepends, the most
 * recently added permission the player holds wins, and def is returned when none matches. Lookups
 * work on an online Player, on a User through its Player, or by name through ModuleUser and
 * ModulePermission, which hand the result to a consumer. clear drops all entries but keeps def.
 */
package ua.braretia.klimenko.utils;

import java.util.LinkedList;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.mineland.core.bukkit.module.Module;
import net.mineland.core.bukkit.modules.permission.ModulePermission;
import net.mineland.core.bukkit.modules.user.ModuleUser;

import org.bukkit.entity.Player;

import ua.braretia.klimenko.modules.user.User;

public class PermissionMap<V> {

	private LinkedList<ElementMap<String, V>> data = new LinkedList<>();
	private V def;

	public PermissionMap(@Nullable V def) {
		this.def = def;
	}

	public void put(String perm, V object) {
		data.addFirst(new ElementMap<>(perm, object));
	}

	public V get(Player player) {
		ElementMap<String, V> e = data.stream().filter(el -> player.hasPermission(el.getKey())).findFirst().orElse(null);
		return e == null ? def : e.getValue();
	}

	public void get(String name, Consumer<V> consumer) {
		ModulePermission modulePermission =
				Module.getInstance(ModulePermission.class);
		ModuleUser moduleUser = Module.getInstance(ModuleUser.class);

		moduleUser.getPlayerData(name, playerData -> {
			// A missing player record or an id below 1 gives def straight away, without a
			// permission lookup.
			if (playerData != null && playerData.getId() >= 1) {
				modulePermission.getPermissionUser(playerData.getId(), permissionUser -> {
					ElementMap<String, V> e = data.stream().filter(el -> permissionUser.has(el.getKey())).findFirst().orElse(null);
					consumer.accept(e == null ? def : e.getValue());
				});
			}else {
				consumer.accept(def);
			}
		});
	}

	public V get(User user) {
		return get(user.getPlayer());
	}

	public void clear() {
		data.clear();
	}

}
