/*
 * String-keyed store of arbitrary objects, read back through unchecked generic casts. A wrong type
 * surfaces as ClassCastException where the caller uses the result. getMetadata() returns the live
 * synchronized map, so iterating it requires synchronizing on that map. Async loading goes through
 * an AsyncLoader that shares the same map.
 */
package ua.braretia.common.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class Metadata {

    // Reached from the main, chat and database threads at once.
    private Map<String, Object> metadata = Collections.synchronizedMap(new HashMap<>());
    private AsyncLoader<String, Object> asyncLoader = new AsyncLoader<>(metadata);

    public void setMetadata(String key, Object object) {
        metadata.put(key, object);
    }

    /**
     * The Class argument only fixes T for the caller; no runtime type check is made.
     */
    public <T> T getMetadata(String key, Class<T> c) {
        return getMetadata(key);
    }

    public <T> T getMetadata(String key, T def) {
        // The default is returned only when the key is absent; a key stored with a null value
        // yields null.
        return (T) metadata.getOrDefault(key, def);
    }

    public <T> T getMetadata(String key, Supplier<T> supplier) {
        // The synchronized map holds its lock while the supplier runs, and a null result stores
        // nothing.
        return (T) metadata.computeIfAbsent(key, (k) -> supplier.get());
    }

    public <T> T removeMetadata(String key) {
        return (T) metadata.remove(key);
    }

    public <T> T getMetadata(String key) {
        return (T) metadata.get(key);
    }

    public <T> T removeMetadata(String key, Class<T> c) {
        return (T) metadata.remove(key);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public <T> void getMetadata(String key, Consumer<T> consumer, Consumer<Consumer<T>> load) {
        asyncLoader.loadOrGet(key, (Consumer<Object>) consumer, (Consumer<Consumer<Object>>) (Consumer) load);
    }

}
