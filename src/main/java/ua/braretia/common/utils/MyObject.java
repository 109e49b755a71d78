package ua.braretia.common.utils;

import java.lang.reflect.Field;

/**
 * Обёртка объекта для чтения его полей через рефлексию, приватных тоже.
 */
public class MyObject {

    private final Object object;

    public MyObject(Object object) {
        this.object = object;
    }

    /**
     * Значение поля, найденного в классе объекта или его предках.
     */
    public MyObject getField(String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return new MyObject(field.get(object));
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Поле " + name + " не найдено в " + object.getClass());
    }

    public Object getObject() {
        return object;
    }
}
