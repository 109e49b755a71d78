package ua.braretia.common.module;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Логгер модуля: записи уходят в родительский логгер с префиксом модуля перед сообщением.
 */
public class ModuleLogger extends Logger {

    private final String prefix;

    public ModuleLogger(String pluginName, String prefix, Logger parent) {
        super(pluginName, null);
        this.prefix = prefix;
        setParent(parent);
    }

    @Override
    public void log(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        super.log(record);
    }

    /**
     * Параметр конфига не удалось загрузить.
     */
    public void severeLoadParameter(String entry) {
        severe("Не удалось загрузить параметр конфига: " + entry);
    }
}
