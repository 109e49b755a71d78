package ua.braretia.klimenko.utils;

/**
 * Пара ключ-значение.
 */
public class ElementMap<K, V> {

	private final K key;
	private final V value;

	public ElementMap(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
