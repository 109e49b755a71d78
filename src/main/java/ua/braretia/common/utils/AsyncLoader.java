package ua.braretia.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Загружает значение по ключу один раз для всех ждущих и кладёт его в общую карту.
 */
public class AsyncLoader<K, V> {

    private final Map<K, V> map;
    private final Map<K, List<Consumer<V>>> waiting = new HashMap<>();

    public AsyncLoader(Map<K, V> map) {
        this.map = map;
    }

    /**
     * Значение из карты сразу уходит consumer'у. Иначе consumer ждёт: первый ждущий запускает load,
     * а его callback кладёт значение в карту и отдаёт всем ждущим.
     */
    public void loadOrGet(K key, Consumer<V> consumer, Consumer<Consumer<V>> load) {
        boolean ready;
        boolean first = false;
        V value = null;
        synchronized (this) {
            ready = map.containsKey(key);
            if (ready) {
                value = map.get(key);
            } else {
                first = !waiting.containsKey(key);
                waiting.computeIfAbsent(key, k -> new ArrayList<>()).add(consumer);
            }
        }
        if (ready) {
            consumer.accept(value);
        } else if (first) {
            // загрузка вне блокировки: callback может прийти из другого потока
            load.accept(loaded -> done(key, loaded));
        }
    }

    private void done(K key, V value) {
        List<Consumer<V>> consumers;
        synchronized (this) {
            map.put(key, value);
            consumers = waiting.remove(key);
        }
        consumers.forEach(consumer -> consumer.accept(value));
    }
}
