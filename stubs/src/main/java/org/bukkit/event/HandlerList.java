// Stand-in for org.bukkit.event.HandlerList (Bukkit API 1.16): the registered listeners of one event class, by priority.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> allLists = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() { allLists.add(this); }

    /** Keeps the listeners ordered by priority, each priority in registration order. */
    public synchronized void register(RegisteredListener listener) {
        if (listeners.contains(listener)) throw new IllegalStateException("This listener is already registered to priority " + listener.getPriority());
        int at = listeners.size();
        while (at > 0 && listeners.get(at - 1).getPriority().ordinal() > listener.getPriority().ordinal()) at--;
        listeners.add(at, listener);
    }
    public void unregister(Plugin plugin) { listeners.removeIf(l -> l.getPlugin() == plugin); }
    public void unregister(Listener listener) { listeners.removeIf(l -> l.getListener() == listener); }
    public RegisteredListener[] getRegisteredListeners() { return listeners.toArray(new RegisteredListener[0]); }

    public static void unregisterAll() { for (HandlerList h : allLists) h.listeners.clear(); }
    public static void unregisterAll(Plugin plugin) { for (HandlerList h : allLists) h.unregister(plugin); }
    public static void unregisterAll(Listener listener) { for (HandlerList h : allLists) h.unregister(listener); }
}
