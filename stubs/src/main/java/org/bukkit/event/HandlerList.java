/* Stand-in for the Bukkit API (no registry serves Bukkit): only the members this project calls. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The listeners of one event class, kept in priority order; every list is known to the static methods. */
public class HandlerList {

    private static final List<HandlerList> allLists = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() {
        allLists.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        // Unlike Bukkit, which throws IllegalStateException when the same registered listener is
        // added twice, this stub keeps duplicates.
        List<RegisteredListener> sorted = new ArrayList<>(listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
        listeners.clear();
        listeners.addAll(sorted);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[0]);
    }

    public static ArrayList<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        ArrayList<RegisteredListener> found = new ArrayList<>();
        for (HandlerList list : allLists) {
            for (RegisteredListener listener : list.listeners) {
                if (listener.getPlugin().equals(plugin)) {
                    found.add(listener);
                }
            }
        }
        return found;
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : allLists) {
            list.listeners.removeIf(registered -> registered.getListener().equals(listener));
        }
    }
}
