/*
 * Host services for modules: building loggers and configs at construction, firing reload events,
 * and scheduling AsyncDB result callbacks.
 */
package ua.braretia.common.module;

import java.io.File;

import ua.braretia.common.utils.Config;

public interface CommonPlugin {
    File getDataFolder();
    String getName();
    ModuleLogger buildModuleLogger(CommonModule module);
    void callEventReloadModule(CommonModule module);
    Config buildConfig(CommonModule module);
    void schedule(Runnable runnable);
}
