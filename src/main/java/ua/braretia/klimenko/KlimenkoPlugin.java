/*
 * Boots a Bukkit plugin around a Spring XML context. On enable it deletes three stale data files,
 * builds the context and forces eager beans to be created. It then collects every CommonModule
 * bean into a list and registers every Command bean. That list backs lookups by name or by class
 * and the kmodule command. The CommonPlugin callbacks give each module its logger, YAML config
 * file, reload event and scheduler. A static instance, set in the constructor, lets other code
 * reach the plugin.
 */
package ua.braretia.klimenko;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.plugin.java.JavaPlugin;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import ua.braretia.common.module.CommonModule;
import ua.braretia.common.module.CommonPlugin;
import ua.braretia.common.module.InitBeforeAll;
import ua.braretia.common.module.ModuleException;
import ua.braretia.common.module.ModuleLogger;
import ua.braretia.common.utils.ModuleUtils;
import ua.braretia.common.utils.SpringUtils;
import ua.braretia.common.utils.Try;
import ua.braretia.klimenko.utils.CommandUtils;
import ua.braretia.klimenko.utils.Config;
import ua.braretia.klimenko.utils.Schedule;

public class KlimenkoPlugin extends JavaPlugin implements CommonPlugin {

    public static Map<String, Object> debugMetadata = new HashMap<>();

    // static

    private static KlimenkoPlugin instance;

    public static KlimenkoPlugin getInstance() {
        return instance;
    }

    // non-static

    private ClassPathXmlApplicationContext context;

    private List<CommonModule> modules = new ArrayList<>();

    public KlimenkoPlugin() {
        // Set during construction, so getInstance() returns null until Bukkit has created the
        // plugin object.
        instance = this;
    }

    @Override
    public void onEnable() {
        // Any existing regular files with these names are removed from the data folder on every
        // enable, and any failure is swallowed so startup still continues.
        Try.ignore(() -> Stream.of("authme-fix.yml", "config.yml", "mysql.yml")
        		.map(fileName -> new File(getDataFolder(), fileName))
        		.filter(File::exists)
        		.filter(File::isFile)
        		.forEach(File::delete));
        
        try {
            // The plugin's own class loader is passed so the XML file and the bean classes are
            // resolved from this plugin's jar.
            context = SpringUtils.createContext("KlimenkoContext.xml", getClass().getClassLoader());
            
            // запрос бинов заставляет контекст их создать
            context.getBeansWithAnnotation(InitBeforeAll.class);
            // Only beans of type CommonModule become modules, and their order is whatever order
            // Spring's returned map yields.
            modules.addAll(context.getBeansOfType(CommonModule.class).values());

            context.getBeansOfType(Command.class).values().forEach(CommandUtils::registerCommand);
        } catch (Exception e) {
            getLogger().info("При включении сервера произошла ошибка");
            e.printStackTrace();
            Bukkit.shutdown();
        }
    }

    @Override
    public void onDisable() {
        // The context stays null if onEnable threw before assigning it, so it is closed only when
        // it was actually built.
        if (context != null) {
            context.close();
        }
    }

    @Deprecated
    public CommonModule getModule(String name) {
        // An exact name match returns at once; otherwise the last case-insensitive match is kept,
        // so "chat" finds a module named "Chat", and null means that neither kind matched.
        CommonModule found = null;
        for (CommonModule m : modules) {
			if(m.getName().equals(name)) {
				return m;
			} else if(m.getName().equalsIgnoreCase(name)) {
				found = m;
			}
		}
        return found;
    }
    
    public List<CommonModule> getModules() {
    	return this.modules;
    }

    @Deprecated
    public <T> T getInstance(Class<T> moduleClass) {
        // Matching below is by exact runtime class, so a subclass of the requested type is not
        // found; the base type itself is rejected outright with a ModuleException.
        if (moduleClass.equals(CommonModule.class)) {
            throw new ModuleException("нельзя указывать CommonModule.class");
        }
        return modules.stream()
                .filter(m -> m.getClass().equals(moduleClass))
                .map(moduleClass::cast)
                .findFirst()
                .orElseThrow(() -> new ModuleException("Модуль " + moduleClass + " не найден."));
    }

    @Override
    public ModuleLogger buildModuleLogger(CommonModule module) {
        return new ModuleLogger(
                getDescription().getName(),
                "[" + module.getName() + "] ",
                Bukkit.getLogger()
        );
    }

    @Override
    public void callEventReloadModule(CommonModule module) {
        Bukkit.getPluginManager().callEvent(new ModuleReloadEvent(module));
    }

    @Override
    public Config buildConfig(CommonModule commonModule) {
        // The file sits in the plugin data folder, and its name is ModuleUtils.generateNameConfig
        // applied to the module name, followed by ".yml".
        return new Config(new File(getDataFolder(), ModuleUtils.generateNameConfig(commonModule.getName()) + ".yml"));
    }

    @Override
    public void schedule(Runnable runnable) {
        Schedule.run(runnable);
    }
}
