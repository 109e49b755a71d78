package ua.braretia.common.utils;

import org.apache.commons.lang3.StringUtils;

public class ModuleUtils {

    /**
     * Имя модуля из имени класса: ModulePunishment -> Punishment.
     */
    public static String generateNameModule(Class<?> moduleClass) {
        return StringUtils.removeStart(moduleClass.getSimpleName(), "Module");
    }

    /**
     * Имя файла конфига модуля без расширения: Punishment -> punishment.
     */
    public static String generateNameConfig(String name) {
        return name.toLowerCase();
    }
}
