/*
 * Bukkit event fired by KlimenkoPlugin.callEventReloadModule that carries the CommonModule being
 * reloaded.
 */
package ua.braretia.klimenko;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import ua.braretia.common.module.CommonModule;

public class ModuleReloadEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private CommonModule module;

    public ModuleReloadEvent(CommonModule module) {
        this.module = module;
    }

    /**
     * Bukkit requires this instance method and the static getHandlerList to return one shared list
     * for the event class.
     */
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public CommonModule getModule() {
        return module;
    }
}
