/* Small working replacement for the outside core that PermissionMap imports (not served by any
 * registry): it answers from the players that the server stand-in knows, calling back on the calling thread. */
package net.mineland.core.bukkit.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Module {

    private static final Map<Class<?>, Module> instances = new ConcurrentHashMap<>();

    /** The one instance of a module class, made on first use. */
    public static <T extends Module> T getInstance(Class<T> moduleClass) {
        return moduleClass.cast(instances.computeIfAbsent(moduleClass, c -> {
            try {
                return (Module) c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
