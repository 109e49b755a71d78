package ua.braretia.common.module;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

import ua.braretia.common.utils.Config;
import ua.braretia.common.utils.ModuleUtils;
import ua.braretia.common.utils.Try;

/**
 * Класс модуля
 */
public abstract class CommonModule implements InitializingBean, DisposableBean {

    private String name;
    private ModuleLogger logger;
    private Config config;
    private CommonPlugin plugin;

    /**
     * Конструктор по умолчанию, есть {@code createConfig = false}
     *
     * @param plugin плагин
     * @see #CommonModule(CommonPlugin, boolean)
     */
    public CommonModule(CommonPlugin plugin) {
        this(plugin, false);
    }

    /**
     * Конструктор по умолчанию.
     *
     * @param plugin плагин
     * @param createConfig создать конфиг модуля
     */
    public CommonModule(CommonPlugin plugin, boolean createConfig) {
        // Name and plugin are assigned before buildModuleLogger(this) and buildConfig(this), so
        // those calls see a module whose getName() and getPlugin() are already set.
        name = ModuleUtils.generateNameModule(getClass());
        this.plugin = plugin;
        logger = plugin.buildModuleLogger(this);
        // Without createConfig the config stays null, and reload() and info() check for that.
        if (createConfig) {
            config = plugin.buildConfig(this);
        }
    }

    /**
     * This flag is per instance: onFirstEnable runs on the first afterPropertiesSet only, while
     * onEnable runs on every call.
     */
    private boolean first = false;

    @Override
    public void afterPropertiesSet() {
        logger.info("Включаем модуль.");
        long time = System.currentTimeMillis();
        // Any exception from the enable hooks is rethrown as ModuleException carrying the module
        // name.
        try {
            if (!first) {
                first = true;
                onFirstEnable();
            }
            onEnable();
            Try.ignore(() -> logger.info("Включение модуля заняло " + (System.currentTimeMillis() - time) + "ms, подробнее: " + info()));
        } catch (Exception e) {
            throw new ModuleException("Ошибка при включении модуля " + name, e);
        }
    }

    /**
     * Вызывается только один раз при первом включении модуля
     */
    protected void onFirstEnable() {}

    /**
     * Вызывается при включении модуля
     */
    protected abstract void onEnable();

    @Override
    public void destroy() {
        logger.info("Выключаем модуль.");
        try {
            onDisable();
        } catch (Exception e) {
            throw new ModuleException("Ошибка при выключении модуля " + name, e);
        }
    }

    /**
     * Вызывается при выключении модуля
     */
    protected void onDisable() {}

    /**
     * Перезагружает конфиг, если он есть, вызывает {@link #onReload()} и событие перезагрузки модуля
     */
    public void reload() {
        // The config is reloaded before onReload so the re-enabled module reads fresh values. The
        // reload event fires last.
        if (config != null) {
            config.reload();
        }
        onReload();
        plugin.callEventReloadModule(this);
    }

    /**
     * Вызывается при перезагрузке модуля
     */
    protected void onReload() {
        // Disable comes before enable so resources are released before they are created again. A
        // failure to enable is thrown, so the reload event does not fire.
        Try.ignore(this::onDisable);
        onEnable();
    }

    /**
     * Возвращает {@link Config} модуля, либо null, если его нет
     * @return Конфиг модуля
     */
    public Config getConfig() {
        return config;
    }

    /**
     * Логгер модуля
     * @return Логгер модуля
     */
    public ModuleLogger getLogger() {
        return logger;
    }

    /**
     * Имя модуля
     * @return Имя модуля
     */
    public String getName() {
        return name;
    }

    /**
     * Информация о модуле для вывода
     * @return Информация
     */
    protected String info() {
        StringBuilder builder = new StringBuilder();
        if (config != null) {
            // A comma is prepended only when the builder already holds text.
            builder.append(builder.length() == 0 ? "" : ", ").append("config").append(": ").append(config.getFile().getName());
        }
        return builder.toString();
    }

    /**
     * Плагин модуля.
     * @return Плагин
     */
    public CommonPlugin getPlugin() {
        return plugin;
    }
}
