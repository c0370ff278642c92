// Stand-in for org.bukkit.plugin.RegisteredListener (Bukkit API 1.16): one @EventHandler method of a listener.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final EventPriority priority;
    private final Plugin plugin;
    private final Method method;
    private final Class<?> eventClass;
    private final boolean ignoreCancelled;

    /** Bukkit takes an EventExecutor; the stand-in calls the handler method directly. */
    public RegisteredListener(Listener listener, Method method, EventPriority priority, Plugin plugin, boolean ignoreCancelled) {
        this.listener = listener; this.method = method; this.priority = priority; this.plugin = plugin; this.ignoreCancelled = ignoreCancelled;
        this.eventClass = method.getParameterTypes()[0];
    }

    public Listener getListener() { return listener; }
    public Plugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }
    public boolean isIgnoringCancelled() { return ignoreCancelled; }

    /** Only events of the method's parameter type reach it (a subclass's handlers share their parent's list). */
    public void callEvent(Event event) throws EventException {
        if (event instanceof Cancellable && ((Cancellable) event).isCancelled() && ignoreCancelled) return;
        if (!eventClass.isInstance(event)) return;
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException ex) {
            throw new EventException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new EventException(ex);
        }
    }
}
