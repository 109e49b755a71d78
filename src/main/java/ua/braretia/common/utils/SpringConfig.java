/*
 * Binds a YAML file to the non-static, non-final, non-transient fields of an object, either a
 * subclass of this class or a separately given one. reload reads the file and adds keys for fields
 * the file lacks, using the fields' current values. It drops keys with no matching field, copies
 * every value into its field, and rewrites the file when keys were added or dropped. save dumps
 * the current field values as block YAML, putting @Comment lines above the matching top-level
 * keys. Spring calls afterPropertiesSet, and so reload, once the bean's properties are set.
 */
package ua.braretia.common.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class SpringConfig implements InitializingBean {

    /**
     * One static Yaml instance, shared by every config, wraps scalars at 160 columns and writes
     * nested values in block style.
     */
    private static Yaml yaml = new Yaml(new DumperOptions() {{
        setWidth(160);
        setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    }});
    private final File file;
    private final Map<String, Field> fieldMap;
    private final Object inject;

    private Map<String, Object> map;

    public SpringConfig(File file, Object inject) {
        this.file = Objects.requireNonNull(file, "file is null");
        this.inject = inject;
        this.fieldMap = getFieldMap();
    }

    public SpringConfig(File file) {
        this.file = Objects.requireNonNull(file, "file is null");
        // Binding to this means a subclass's own declared fields become the config keys.
        this.inject = this;
        this.fieldMap = getFieldMap();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        reload();
    }

    /**
     * Walks from the target's class up through its superclasses, stopping before SpringConfig so
     * its own fields are never bound. Superclasses are visited later, so a same-named field in a
     * superclass replaces the subclass's entry.
     */
    private Map<String, Field> getFieldMap() {
        Map<String, Field> fieldMap = new HashMap<>();
        Class<?> aClass = inject.getClass();

        do {
            for (Field field : aClass.getDeclaredFields()) {
                if (doSkip(field)) {
                    continue;
                }
                fieldMap.put(field.getName(), field);
                field.setAccessible(true);
            }
        } while ((aClass = aClass.getSuperclass()) != null && !aClass.equals(SpringConfig.class));

        return fieldMap;
    }

    protected boolean doSkip(Field field) {
        // Names containing '$', such as the this$0 link of an inner class, are skipped.
        if (StringUtils.contains(field.getName(), '$')) {
            return true;
        }
        if (Modifier.isTransient(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
            return true;
        }
        return Modifier.isStatic(field.getModifiers());
    }

    @SneakyThrows
    public void reload() {
        // A missing file is created and filled from the current field values first, so the read
        // below sees those defaults.
        checkExists();
        for (Field field : fieldMap.values()) {
            field.setAccessible(true);
        }
        String data = FileUtils.readFileToString(file);
        // A file with no YAML document (empty, blank or only comments) loads as an empty map. The
        // document root must be a mapping.
        map = yaml.load(data);
        if (map == null) {
            map = new HashMap<>();
        }
        // The keys are copied before the map is changed, so both checks work from the keys
        // actually in the file.
        List<String> keys = new ArrayList<>(map.keySet());
        boolean save = checkKeyExists(map, fieldMap, keys);
        // The call is placed before || so that it always runs, even when save is already true.
        save = checkFieldNotExists(map, fieldMap, keys) || save;

        // наложение на поля, должно быть после всех проверок
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Field field = fieldMap.get(entry.getKey());
            // A value whose type the field cannot take, such as a YAML number for a String field,
            // throws IllegalArgumentException, which @SneakyThrows lets escape.
            field.set(inject, entry.getValue());
        }
        for (Field field : fieldMap.values()) {
            field.setAccessible(false);
        }
        if (save) {
            save();
        }
    }

    /**
     * Добавляет недостающие поля в map, чтобы при записи появились новые элементы в файле если нужно
     * @return true если добавил поля и выполнять после наложения
     */
    @SneakyThrows
    private boolean checkKeyExists(Map<String, Object> map, Map<String, Field> fieldMap, List<String> keys) {
        // A field's current value, usually its initializer default, becomes the map value, so the
        // copy back in reload leaves it unchanged.
        boolean save = false;
        for (Field field : fieldMap.values()) {
            if (!keys.contains(field.getName())) {
                Object o = field.get(inject);
                map.put(field.getName(), o);
                save = true;
            }
        }
        return save;
    }

    /**
     * Удаляет лишние поля из map, чтобы при записи не было лишних элементов в файле если нужно
     * @return true если удалил поля и выполнять save после наложения
     */
    private boolean checkFieldNotExists(Map<String, Object> map, Map<String, Field> fieldMap, List<String> keys) {
        boolean save = false;
        for (String key : keys) {
            if (!fieldMap.containsKey(key)) {
                map.remove(key);
                save = true;
            }
        }
        return save;
    }

    @SneakyThrows
    public void save() {
        // For a missing file, checkExists creates it and calls save once; that inner call sees the
        // file exists, so it does not recurse again.
        checkExists();
        // при создании нового файла save вызывается до первой загрузки
        if (map == null) {
            map = new HashMap<>();
        }
        for (Field field : fieldMap.values()) {
            field.setAccessible(true);
        }
        for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
            map.put(entry.getKey(), entry.getValue().get(inject));
        }
        StringBuilder builder = new StringBuilder();
        // Only top-level lines can match, because nested keys are indented and do not start with
        // "key:". Example: port with @Comment({"Port", "default 6379"}) is written as a blank
        // line, then "# Port", "# default 6379", then "port: 6379". There is no blank line when
        // that key comes first.
        for (String line : yaml.dumpAs(map, null, DumperOptions.FlowStyle.BLOCK).split("\n")) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            fieldMap.entrySet().stream()
                    .filter(entry -> line.startsWith(entry.getKey() + ":"))
                    .map(Map.Entry::getValue)
                    .map(field -> field.getAnnotation(Comment.class))
                    .filter(Objects::nonNull)
                    .map(comments -> Stream.of(String.join("\n", comments.value()).split("\n"))
                            .map(commentLine -> "# " + commentLine)
                            .collect(Collectors.joining("\n")))
                    .findFirst()
                    .ifPresent(comment -> {
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        builder.append(comment).append('\n');
                    });
            builder.append(line);
        }
        for (Field field : fieldMap.values()) {
            field.setAccessible(false);
        }
        // This overload, like readFileToString, uses the platform default charset. Anything in the
        // file not produced from fields, including hand-written comments, is replaced.
        FileUtils.writeStringToFile(file, builder.toString());
    }

    private void checkExists() {
        if (!file.exists()) {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();
                save();
            }
            catch (IOException ex) {
                // A failure to create the file is rethrown unchecked, so reload and save stop
                // before any reading or writing.
                throw new RuntimeException("Could not create new empty Config", ex);
            }
        }
    }
}
